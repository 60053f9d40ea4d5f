package unnamed;

public interface UserLikeListProxyInterface {
    Integer getUserId();

    String getIdsString();

    void setIdsString(String idsString);

    String getName();

    void setName(String name);
}
