package unnamed;

public class ImageUriBuilder extends ImageUrlBuilder {
}
