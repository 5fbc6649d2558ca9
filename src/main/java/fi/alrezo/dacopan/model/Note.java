/*
 * Holds one user note of one of two kinds: a note pinned to a layer at a given time, or a note
 * attached to a transfer unit, which has no layer and time -1. compareTo orders notes by time
 * alone, and NoteManager relies on this to keep each layer's notes sorted. equals also compares
 * text, layer and unit, so two different notes at the same time compare as 0 but are not equal.
 */
package fi.alrezo.dacopan.model;

import fi.alrezo.dacopan.Localization;

public class Note implements Comparable{

    /**
     * Looked up once from Localization when the class loads.
     */
    public static final String NULL_ENC_NOTE_TEXT = Localization.getString("model.note.null_enc_note");

    private String text;

    private float time;

    private Layer layer;

    private TransferUnit transferUnit;

    public Note(Layer layer, float time, String text){
        super();
        this.text = text;
        this.layer = layer;
        this.time = time;
        this.transferUnit = null;
    }

    public Note(TransferUnit transferUnit, String text){
        this.text = text;
        this.layer = null;
        // Unit notes have a null layer; NoteManager.deleteNote uses this to send them to its unit
        // maps rather than the layer lists.
        this.time = -1.f;
        this.transferUnit = transferUnit;
    }

    public void setText(String s){
        this.text = s;
    }

    public float getTime(){
        return this.time;
    }

    public String getText(){
        return this.text;
    }

    public Layer getLayer(){
        return this.layer;
    }

    public TransferUnit getTransferUnit(){
        return this.transferUnit;
    }

    public int compareTo(Object other){
        return Float.compare(this.time, ((Note)other).time);
    }

    public boolean equals(Object other){
        if (!(other instanceof Note)) return false;
        Note n = (Note)other;
        if (this.text != null ? !this.text.equals(n.text) : n.text != null) return false;
        if (this.layer != null ? !this.layer.equals(n.layer) : n.layer != null) return false;
        if (this.transferUnit != null ? !this.transferUnit.equals(n.transferUnit) : n.transferUnit != null) return false;
        if (n.time != this.time) return false;
        return true;
    }
    public String toString(){
        return this.text+" / "+this.time;
    }
}
