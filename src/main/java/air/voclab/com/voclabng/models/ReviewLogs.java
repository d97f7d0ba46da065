/*
 * Records one answer given during a review as a row of the ActiveAndroid table ReviewLogs, whose
 * id column is named _id. Times and dates are kept as long numbers, and result and quiz_type are
 * free strings.
 */
package air.voclab.com.voclabng.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ReviewLogs", id = "_id")
public class ReviewLogs extends Model {

    @Column(name = "word_id")
    public int word_id;
    @Column(name = "result")
    public String result;
    @Column(name = "response_time_ms")
    public long response_time_ms;
    @Column(name = "due_date")
    public long due_date;
    @Column(name = "updated_at")
    public long updated_at;
    @Column(name = "ll_date_at")
    public long ll_date_at;
    @Column(name = "review_date")
    public long review_date;
    @Column(name = "new_stack")
    public int new_stack;
    @Column(name = "mcquiz_wrong_count")
    public int mcquiz_wrong_count;
    @Column(name = "quiz_type")
    public String quiz_type;
    @Column(name = "from_target")
    public boolean from_target;

}
