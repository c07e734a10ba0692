/*
 * Mirrors view ids from the generated R.id class as int constants in the nested ViewIds holder, so
 * callers can write Ids.ViewIds.name where they would otherwise use R.id.name. Each constant is
 * assigned from the R.id field of exactly the same name, so the two always agree, and an id
 * removed from the layouts makes this file fail to compile.
 */
package com.rennera;

/**
 * View ids that code outside the Kotlin synthetic views looks up, under the names of their R.id
 * values.
 */
public final class Ids {

    /**
     * Holds nothing but these constants. They are kept in alphabetical order of their names, so a
     * new id goes in its sorted place and copies the R.id field of the same name.
     */
    public static final class ViewIds {
        public static final int btnStartImport = R.id.btnStartImport;
        public static final int cardView1 = R.id.cardView1;
        public static final int cardView2 = R.id.cardView2;
        public static final int controller = R.id.controller;
        public static final int imgClose = R.id.imgClose;
        public static final int imgLeft = R.id.imgLeft;
        public static final int imgRight = R.id.imgRight;
        public static final int imgViewOriginal = R.id.imgViewOriginal;
        public static final int imgViewPresetApplied = R.id.imgViewPresetApplied;
        public static final int lytCancel = R.id.lytCancel;
        public static final int lytChanges = R.id.lytChanges;
        public static final int lytExported = R.id.lytExported;
        public static final int lytNested = R.id.lytNested;
        public static final int lytPurchase = R.id.lytPurchase;
        public static final int lytRoot = R.id.lytRoot;
        public static final int lytSave = R.id.lytSave;
        public static final int processingView = R.id.processingView;
        public static final int rb1 = R.id.rb1;
        public static final int rb2 = R.id.rb2;
        public static final int rclAdjustments = R.id.rclAdjustments;
        public static final int rclInputs = R.id.rclInputs;
        public static final int seekBar = R.id.seekBar;
        public static final int txDesc1 = R.id.txDesc1;
        public static final int txDesc2 = R.id.txDesc2;
        public static final int txIndicatorRb1 = R.id.txIndicatorRb1;
        public static final int txIndicatorRb2 = R.id.txIndicatorRb2;
        public static final int txOfferType = R.id.txOfferType;
        public static final int txPrice = R.id.txPrice;
        public static final int txPrice1 = R.id.txPrice1;
        public static final int txPrice2 = R.id.txPrice2;
        public static final int txTitle = R.id.txTitle;
        public static final int txtAdjustmentTitle = R.id.txtAdjustmentTitle;
        public static final int viewHeader = R.id.viewHeader;
    }
}
