package geso.best.opv;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity representing a single Question detail screen, used only in single-pane mode: it
 * shows the {@link QuestionDetailFragment} of the question given in the "item_id" extra. The
 * fragment stores the answer on the question when it is destroyed.
 */
public class QuestionDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is non-null when the fragment manager has already restored the
        // fragment, so it is added only on the first creation.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The fragment looks the question up by this id in DummyContent.ITEM_MAP.
            arguments.putString(QuestionDetailFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(QuestionDetailFragment.ARG_ITEM_ID));
            QuestionDetailFragment fragment = new QuestionDetailFragment();
            fragment.setArguments(arguments);
            // Added straight to android.R.id.content, so this screen needs no layout file.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
