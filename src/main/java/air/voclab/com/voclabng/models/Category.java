/*
 * Maps a word category to the ActiveAndroid table Categories and to JSON fields of the same names
 * through Gson.
 */
package air.voclab.com.voclabng.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Categories")
public class Category extends Model {

    /**
     * Saving a category whose category_id already exists replaces the stored row instead of
     * failing.
     */
    @Column(name = "category_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public int id;

    @Column(name = "code")
    @SerializedName("code")
    public String code;

    @Column(name = "name")
    @SerializedName("name")
    public String name;

    @Column(name = "origin")
    @SerializedName("origin")
    public String origin;


    public int stackForCramMenu;
    public int numberInReview;
    public boolean isTrialAvailable;

    private boolean selected;

    @Override
    public String toString() {
        return code + " " +name + " ";
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
