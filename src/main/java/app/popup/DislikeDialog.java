/*
 * Builds a plain ListView dialog from an ad's DislikeInfo. The filter word names come first, in
 * order, and the personalization prompt's name is appended last only when the ad has one. A row
 * tap is mapped back by index to the word or the prompt and handed to the registered listener, and
 * then the dialog closes.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom "not interested" dialog of a feed ad: one row per filter word, then the
 * personalization entry when the ad has one. A tap calls the matching listener and closes.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public List<FilterWord> filterWords;
    public PersonalizationPrompt personalizationPrompt;
    public FilterWordListener filterWordListener;
    public PersonalizationListener personalizationListener;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        filterWords = dislikeInfo.getFilterWords();
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();

        List<String> names = new ArrayList<>();
        for (FilterWord word : filterWords) {
            names.add(word.getName());
        }
        // Without a prompt the list holds only filter words, so the else branch below can't be
        // reached.
        if (personalizationPrompt != null) {
            names.add(personalizationPrompt.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows line up with filterWords by index. With 3 filter words plus a prompt, rows
                // 0 to 2 call filterWordListener and row 3 calls personalizationListener.
                if (position < filterWords.size()) {
                    // Neither listener is checked for null, so the matching setter has to be
                    // called before a row can be tapped.
                    filterWordListener.onFilterWordSelected(filterWords.get(position));
                } else {
                    personalizationListener.onPersonalizationSelected(personalizationPrompt);
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setFilterWordListener(FilterWordListener listener) {
        filterWordListener = listener;
    }

    public void setPersonalizationListener(PersonalizationListener listener) {
        personalizationListener = listener;
    }

    public interface FilterWordListener {
        void onFilterWordSelected(FilterWord filterWord);
    }

    public interface PersonalizationListener {
        void onPersonalizationSelected(PersonalizationPrompt personalizationPrompt);
    }
}
