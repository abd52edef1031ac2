package a2z.Mobile.BaseMultiEvent.Classes;

/**
 * One tweet of the live feed, as the LiveEventFeed hub sends it as JSON (Gson model).
 * creationDate is a .NET JSON date, "/Date(<epoch ms><+hhmm>)/".
 */
public class TweetDTO {

    private TwitterUserDTO creator;
    private String text;
    private String creationDate;
    private String idString;
    private boolean retweeted;
    private boolean favorite;
    private TwitterEntitiesDTO entities;

    public TwitterUserDTO getCreator() { return creator; }
    public String getText() { return text; }
    public String getCreationDate() { return creationDate; }
    public String getIdString() { return idString; }
    public boolean isRetweeted() { return retweeted; }
    public void setRetweeted(boolean retweeted) { this.retweeted = retweeted; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public TwitterEntitiesDTO getEntities() { return entities; }
}
