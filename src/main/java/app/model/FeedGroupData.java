package app.model;

import java.util.List;

// JsonData of a FeedGroup module, e.g. {"feedIds":[2,3]}
public class FeedGroupData {
    public List<Long> feedIds;
}
