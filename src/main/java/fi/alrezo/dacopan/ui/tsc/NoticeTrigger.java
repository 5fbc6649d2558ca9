/*
 * Holds one notice rule: a variable, a comparison value kept as text, a test type, the notice
 * text, and an enabled flag that starts true. The note bar reads these through the getters when it
 * decides which segments get a notice.
 */
package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.model.VariableDefinition;

/**
 * A rule that puts a notice in the note bar for every shown segment whose variable passes the
 * test against the value.
 */
public class NoticeTrigger {

    /**
     * NoteBar.matches reads these test types. EXISTS needs only a value, the others parse both
     * sides as numbers, and any other number never matches.
     */
    public static final int TYPE_EQUALS = 0;
    public static final int TYPE_EXISTS = 1;
    public static final int TYPE_GREATER = 2;
    public static final int TYPE_GREATER_OR_EQUALS = 3;
    public static final int TYPE_SMALLER = 4;
    public static final int TYPE_SMALLER_OR_EQUALS = 5;

    private VariableDefinition variable;
    private String value;
    private int type;
    private String notice;
    private boolean enabled = true;

    public NoticeTrigger(VariableDefinition variable, String value, int type, String notice) {
        this.variable = variable;
        this.value = value;
        this.type = type;
        this.notice = notice;
    }

    /**
     * Copies all four fields and the enabled flag, so toggling or editing the copy leaves the
     * original as it was. The variable object itself is shared, not duplicated.
     */
    public NoticeTrigger(NoticeTrigger other) {
        this(other.variable, other.value, other.type, other.notice);
        this.enabled = other.enabled;
    }

    public VariableDefinition getVariable() {
        return variable;
    }

    public void setVariable(VariableDefinition variable) {
        this.variable = variable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the notice text, so wherever a trigger is shown as a string it reads as its notice.
     */
    public String toString() {
        return notice;
    }
}
