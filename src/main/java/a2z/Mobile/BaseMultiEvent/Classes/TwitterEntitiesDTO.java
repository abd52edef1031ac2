package a2z.Mobile.BaseMultiEvent.Classes;

import java.util.List;

/**
 * The entities of a TweetDTO: its attached media (Gson model).
 */
public class TwitterEntitiesDTO {

    private List<TwitterDTOMedia> medias;

    public List<TwitterDTOMedia> getMedias() { return medias; }

    /** One attached medium; mediaType "photo" is a picture at mediaURL. */
    public static class TwitterDTOMedia {
        private String mediaType;
        private String mediaURL;

        public String getMediaType() { return mediaType; }
        public String getMediaURL() { return mediaURL; }
    }
}
