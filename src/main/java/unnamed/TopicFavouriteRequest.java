package unnamed;

public class TopicFavouriteRequest {
}
