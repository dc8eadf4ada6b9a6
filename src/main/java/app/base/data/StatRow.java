/*
 * Holds one statistic as text: a label and the value shown with it.
 */
package app.base.data;

public class StatRow {
	public String label;
	public String value;
}
