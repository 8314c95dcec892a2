// Stand-in for the ad SDK (an ad service that no registry here serves): only what the app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * The reasons a user may give for not wanting an ad, and its personalization entry.
 */
public class DislikeInfo {

    public List<FilterWord> filterWords;
    public PersonalizationPrompt personalizationPrompt;

    public DislikeInfo(List<FilterWord> filterWords, PersonalizationPrompt personalizationPrompt) {
        this.filterWords = filterWords;
        this.personalizationPrompt = personalizationPrompt;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return personalizationPrompt;
    }
}
