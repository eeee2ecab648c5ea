/*
 * String keys for Intent extras, shared as constants; each key has a distinct value, so extras
 * under different keys do not overwrite each other.
 */
package com.galvovex.bjkx.bast.core;

public interface IntentKeyParams {
    
    
    
    String INTENT_KEY_TAB_MAG = "key_tab_mag";
    String INTENT_KEY_READ_MAGAZINE = "key_read_mag";
    String INTENT_KEY_READ_MAGAZINE_BY_ID = "key_read_mag_ID";
    
    String INTENT_KEY_BMPAPER = "key_bm_paper";
    String INTENT_KEY_INTERACT_TOPIC_INFO = "key_interact_topic_info";
    String INTENT_KEY_PLAY_MUSICFILE = "key_play_musicfile";
    
    String INTENT_KEY_NEW_PAPER_UPDATE = "key_new_paper_update";
}
