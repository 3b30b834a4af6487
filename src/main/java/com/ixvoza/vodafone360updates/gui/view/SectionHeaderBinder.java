/*
 * Runnable that defers a call to sectionView.addUrlButton with the alignment and state array fixed
 * at construction, so the call runs later on whatever thread executes it.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.util.SparseArray;

class SectionHeaderBinder implements Runnable {
    
    final SectionView sectionView;
    
    final Alignment alignment;
    
    final SparseArray states;
    
    SectionHeaderBinder(SectionView sectionView, Alignment alignment, SparseArray states) {
        this.sectionView = sectionView;
        this.alignment = alignment;
        this.states = states;
    }
    
    @Override
    public void run() {
        sectionView.addUrlButton(alignment, states);
    }
}
