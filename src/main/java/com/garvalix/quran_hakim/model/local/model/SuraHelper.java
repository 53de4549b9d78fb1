package com.garvalix.quran_hakim.model.local.model;

import com.garvalix.quran_hakim.model.local.entity.Sura;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper method for Sura entity
 */

public class SuraHelper {

    /**
     * Create a new list of sura where each sura has separate content
     */
    public static List<Sura> separateListOfSuraVideoForEach(List<Sura> suraList) {

        List<Sura> newSuraList = new ArrayList<>();

        for (int i = 0; i < suraList.size(); i++) {
            newSuraList.addAll(suraList.get(i).generateSeparate());
        }

        return newSuraList;
    }
}
