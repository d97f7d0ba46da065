package air.voclab.com.voclabng.events;

/**
 * A cram list picked in the menu: quizType is "cat", "stack" or "sticky", stackNrOrCat the
 * category id or stack number.
 */
public class CramMenuEvent {

    public String key;
    public String quizType;
    /**
     * One long holding either a category id or a stack number, depending on quizType.
     */
    public long stackNrOrCat;

    /**
     * Fields stay public and mutable; subscribers read them directly.
     */
    public CramMenuEvent(String key, String quizType, long stackNrOrCat) {
        this.key = key;
        this.quizType = quizType;
        this.stackNrOrCat = stackNrOrCat;
    }
}
