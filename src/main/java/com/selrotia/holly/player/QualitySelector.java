/*
 * Keeps the last loaded quality list in one lazily created, process-wide instance and picks a
 * stream quality from it.
 */
package com.selrotia.holly.player;

import com.selrotia.holly.model.Qualities;

public final class QualitySelector {

    private static QualitySelector instance = null;

    Qualities qualities;

    public static QualitySelector getInstance() {
        if (instance == null) {
            instance = new QualitySelector();
        }
        return instance;
    }

    private QualitySelector() {
    }

    /**
     * Prefers 2, then 1, else 3: e.g. streams with qualities 1 and 3 give 1, and no list, or no
     * stream with 2 or 1, gives 3.
     */
    public final int getQuality() {
        if (hasStreamQuality(2)) {
            return 2;
        }

        if (hasStreamQuality(1)) {
            return 1;
        }
        return 3;
    }

    private boolean hasStreamQuality(int quality) {
        boolean has = false;
        // A missing quality list or stream list counts as no match.
        if (qualities != null && qualities.streams != null) {
            for (int i = 0; i < qualities.streams.size(); i++) {
                if (qualities.streams.get(i).quality == quality) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

}
