package a2z.Mobile.BaseMultiEvent.Classes;

import java.io.Serializable;

/**
 * One Buzz message of the organiser: its title (content), sender (author) and text. Serializable,
 * so it travels as an intent extra.
 */
public class Tweet implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;
    public String author;
    private String text;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
