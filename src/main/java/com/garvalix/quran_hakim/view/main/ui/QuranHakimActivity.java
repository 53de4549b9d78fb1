/*
 * Adds nothing to the base activity; all behaviour comes from QuranHakimActivityBase.
 */
package com.garvalix.quran_hakim.view.main.ui;

import com.garvalix.quran_hakim.view.activities.QuranHakimActivityBase;

public class QuranHakimActivity extends QuranHakimActivityBase {


}
