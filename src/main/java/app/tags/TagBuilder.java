package app.tags;

/**
 * Where a module's tags (its image sources) are shown.
 */
public class TagBuilder {
	public enum Source { Launcher }
}
