package air.voclab.com.voclabng;

/**
 * Settings shared app-wide. The field is not final, so code can change it at run time.
 */
public class Constant {

    /**
     * The Korean content carries phonetics (romanisation) for words and examples.
     */
    public static boolean hasPhonetics = true;
}
