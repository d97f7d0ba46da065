/*
 * Describes one language product by display name and three-letter code, and supplies the fixed
 * catalogue of such products. getImage derives an image name from the code. getListOfProducts
 * builds the whole catalogue on each call, so every caller gets its own new list.
 */
package air.voclab.com.voclabng.models;

import java.util.ArrayList;

public class AppList {

    String name;
    String iso;

    public AppList(String name, String iso){
        this.name = name;
        this.iso = iso;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    /**
     * The name is built, not stored: for iso "kor" it gives "vl_kor_114", and it follows any later
     * setIso.
     */
    public String getImage() {
        return "vl_" + iso + "_114";
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    /**
     * Returns 19 entries in the order added here, with English (US) before English (UK). One
     * variable is reused, but each add receives a new object.
     */
    public static ArrayList<AppList> getListOfProducts(){
        ArrayList<AppList> products = new ArrayList<>();

        AppList ml = new AppList("Arabic", "ara");
        products.add(ml);
        ml = new AppList("Cantonese", "cca");
        products.add(ml);
        ml = new AppList("Chinese(Mandarin)", "cma");
        products.add(ml);
        ml = new AppList("Danish", "dan");
        products.add(ml);
        ml = new AppList("Dutch", "dut");
        products.add(ml);
        ml = new AppList("English (US)", "eus");
        products.add(ml);
        ml = new AppList("English (UK)", "euk");
        products.add(ml);
        ml = new AppList("Finnish", "fin");
        products.add(ml);
        ml = new AppList("French", "fra");
        products.add(ml);
        ml = new AppList("German", "ger");
        products.add(ml);
        ml = new AppList("Indonesian", "ids");
        products.add(ml);
        ml = new AppList("Italian", "ita");
        products.add(ml);
        ml = new AppList("Japanese", "jpn");
        products.add(ml);
        ml = new AppList("Korean", "kor");
        products.add(ml);
        ml = new AppList("Portuguese", "por");
        products.add(ml);
        ml = new AppList("Russian", "rus");
        products.add(ml);
        ml = new AppList("Spanish", "spa");
        products.add(ml);
        ml = new AppList("Swedish", "swe");
        products.add(ml);
        ml = new AppList("Tagalog", "tga");
        products.add(ml);

        return products;
    }

}
