/*
 * Stores the OB spinner's selected position as the current player's OB value in PlaySetScore and
 * flags it as changed; an empty selection is ignored.
 */
package com.mivinex.android.demo.play

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener

class PlaySetScoreOBListener internal constructor() : OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        PlaySetScore.scoreOB[PlayScoreCard.currPlayer] = position
        PlaySetScore.changedOB[PlayScoreCard.currPlayer] = true
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
