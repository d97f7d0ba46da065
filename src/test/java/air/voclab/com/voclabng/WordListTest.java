/*
 * Exercises the word list screen as the main menu opens it. It covers listing by stack, editing a
 * word through its row's dialog, the stack 3, sticky, dropped and search views, and the examples
 * switch. Every test reloads the content, after which the tests expect 20 words in stack 1. rows()
 * polls until the adapter count and the layout settle before any row is read. Stored changes are
 * read back with row(where) and compared to now() taken just before OK, within a tolerance.
 */
package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.ReviewTest.DAY;
import static air.voclab.com.voclabng.ReviewTest.closeTours;
import static air.voclab.com.voclabng.ReviewTest.dialog;
import static air.voclab.com.voclabng.ReviewTest.find;
import static air.voclab.com.voclabng.ReviewTest.menu;
import static air.voclab.com.voclabng.ReviewTest.now;
import static air.voclab.com.voclabng.ReviewTest.row;
import static air.voclab.com.voclabng.ReviewTest.shown;
import static air.voclab.com.voclabng.ReviewTest.started;
import static air.voclab.com.voclabng.ReviewTest.text;
import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.texts;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.WordListActivity;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.activeandroid.util.SQLiteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * Job 8, the word lists as the main menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Content is reloaded after setUp's reset, so every test starts with the same 20 words in
        // stack 1.
        TestSupport.loadContent();
    }

    /** The list, once it holds that many words (-1: some) and its rows are laid out. */
    static RecyclerView rows(Activity lists, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) lists.findViewById(R.id.word_lists_listView);
        // A count of -1 accepts any non-empty list, and a count of 0 skips the layout check
        // because an empty list has no children. Otherwise rows must be attached with no layout
        // pending, so getChildAt(0) is the bound first row.
        waitFor(() -> (count < 0 ? list.getAdapter().getItemCount() > 0 : list.getAdapter().getItemCount() == count)
                && (count == 0 || list.getChildCount() > 0 && !list.isLayoutRequested()));
        return list;
    }

    static Activity openLists() throws Exception {
        // The tap only records an intent, so the list screen is built from that same intent to
        // keep whatever extras the menu put in it.
        click(start(MainActivity.class), R.id.bt_list);
        Activity lists = start(WordListActivity.class, started(WordListActivity.class));
        // The tours are closed so later clicks and texts reach the list instead of the tour.
        closeTours(lists);
        return lists;
    }

    /** The edit dialog of a row, opened by a tap on the row's labels. */
    static AlertDialog edit(View row) throws Exception {
        find(row, R.id.edit_group).performClick();
        return (AlertDialog) dialog();
    }

    static String word(View row) {
        // The label holds the native text, then "  -  ", then the rest, which is why callers split
        // on that separator.
        return text(row, R.id.textView_target_native);
    }

    /**
     * Stack 1 lists the loaded words; a word edited to stack 3, due in 5 days, accelerated and
     * sticky is stored by the dialog's OK and leaves the reloaded list; the stack 3 and sticky lists
     * show it with its flags; a search finds it, a search for nothing shows the empty message; and
     * turning examples off opens the lists again without them.
     */
    @Test
    public void lists_by_stack_and_sticky_edit_search_and_examples() throws Exception {
        Activity lists = openLists();
        assertEquals("Stack 1", lists.getTitle().toString());
        View first = rows(lists, 20).getChildAt(0);
        assertTrue(texts(first).containsAll(Arrays.asList("Sticky \u2717", "Accelerated \u2717")));
        assertTrue(shown(first, R.id.tv_example_native));
        String word = word(first);
        String nativeText = word.split("  -  ")[0];

        AlertDialog dialog = edit(first);
        Spinner stack = (Spinner) find(dialog, R.id.sp_edit_stack);
        EditText due = (EditText) find(dialog, R.id.et_edit_due);
        // The dialog opens with the row's current state: stack 1 and 0 days.
        assertEquals("Stack 1 0", stack.getSelectedItem() + " " + due.getText());
        // Index 2 is the third entry, which the stored row confirms as stack 3.
        stack.setSelection(2);
        due.setText("5");
        ((CheckBox) find(dialog, R.id.cb_edit_accel)).performClick();
        ((CheckBox) find(dialog, R.id.cb_edit_sticky)).performClick();
        // The time is taken just before OK, so the stored due_at should be okAt plus 5 days,
        // within 130.
        long okAt = now();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 19 rows mean the edited word has left stack 1.
        rows(lists, 19);
        WordReview edited = row("stack = 3");
        assertEquals(nativeText, edited.text_native);
        assertEquals(okAt + 5 * DAY, edited.due_at, 130);
        // The accelerated flag is stored as "X".
        assertEquals("X", edited.word_accel);
        assertTrue(edited.sticky);

        menu(lists, R.id.action_stack3);
        assertEquals("Stack 3", lists.getTitle().toString());
        // Stack 3 holds only the edited word, so its row shows both flags as ticked.
        List<String> labels = texts(rows(lists, 1).getChildAt(0));
        assertTrue(labels.toString(), labels.contains(word) && labels.contains("Sticky \u2713") && labels.contains("Accelerated \u2713"));
        menu(lists, R.id.action_sticky);
        assertEquals(word, word(rows(lists, 1).getChildAt(0)));

        menu(lists, R.id.action_search);
        assertTrue(shown(lists, R.id.search_block));
        ((EditText) find(lists, R.id.edit_text_search)).setText("no such word");
        click(lists, R.id.button_search_native);
        // Waiting for zero rows lets the empty message be checked after the filter has run.
        rows(lists, 0);
        assertEquals("There are no words in this list.", text(lists, R.id.empty_view));
        assertTrue(shown(lists, R.id.empty_view));
        ((EditText) find(lists, R.id.edit_text_search)).setText(nativeText);
        click(lists, R.id.button_search_native);
        // -1 accepts any number of hits; the first row's label must begin with the searched native
        // text.
        assertTrue(word(rows(lists, -1).getChildAt(0)).startsWith(nativeText));
        assertFalse(shown(lists, R.id.empty_view));

        menu(lists, R.id.action_examples);
        assertFalse(SharedPrefUtil.getInstance().getExamples());
        assertTrue(lists.isFinishing()); // replaced by the new list, not stacked under it
        // The new screen comes from the intent the menu started and still lists the 19 words of
        // stack 1.
        View row = rows(start(WordListActivity.class, started(WordListActivity.class)), 19).getChildAt(0);
        assertFalse(shown(row, R.id.tv_example_native) || shown(row, R.id.tv_example_target));
    }

    /**
     * Rows scrolled into view show the examples their words have, some words having none; the
     * dialog's last stack drops the word (stack 99, listed under Dropped words); an emptied days
     * field counts as 0, due now.
     */
    @Test
    public void edit_drops_a_word_and_an_empty_days_field_means_due_now() throws Exception {
        // Every stack 1 word becomes due 3 days plus 600 from now, so the days field shows 3 with
        // the remainder dropped.
        SQLiteUtils.execSql("UPDATE WordReviews SET due_at = ? WHERE stack = 1", new Object[]{now() + 3 * DAY + 600});
        // Every third row loses its examples, so scrolling mixes rows with and without them; this
        // tests that recycled rows hide and show them correctly.
        SQLiteUtils.execSql("UPDATE WordReviews SET text_native_example = '', text_target_example = '',"
                + " text_target_phonetic_example = '' WHERE _id % 3 = 0", new Object[0]);
        Activity lists = openLists();
        TestSupport.examplesFollowTheirRows(rows(lists, 20), R.id.tv_example_native, R.id.tv_example_target,
                R.id.tv_example_target_phonetic);
        View first = rows(lists, 20).getChildAt(0);
        String word = word(first);
        AlertDialog dialog = edit(first);
        Spinner stack = (Spinner) find(dialog, R.id.sp_edit_stack);
        EditText due = (EditText) find(dialog, R.id.et_edit_due);
        assertEquals("3", due.getText().toString());
        // The last spinner entry is the drop choice, which is stored as stack 99.
        stack.setSelection(stack.getCount() - 1);
        assertEquals("Dropped", stack.getSelectedItem().toString());
        due.setText("");
        long okAt = now();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dropping removes the word from stack 1, leaving 19 rows.
        rows(lists, 19);

        menu(lists, R.id.action_dropped);
        assertEquals("Dropped words", lists.getTitle().toString());
        View dropped = rows(lists, 1).getChildAt(0);
        assertEquals(word, word(dropped));
        // The empty days field was stored as 0, so the word is due at okAt, within 70.
        assertEquals(okAt, row("stack = 99").due_at, 70);
        // Reopening the dialog for the dropped word shows the stored 0 days.
        assertEquals("0", text(edit(dropped), R.id.et_edit_due));
    }
}
