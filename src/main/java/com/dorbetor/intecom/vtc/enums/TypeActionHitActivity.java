package com.dorbetor.intecom.vtc.enums;

/**
 * Kind of an activity log sent to the server ("activityType"); OTHER is told apart by its activityTypeExtend.
 */
public enum TypeActionHitActivity {
    TYPE_ACTION_OTHER(0);

    /**
     * The number sent as activityType; OTHER sends 0.
     */
    private final int valuesTypeAction;

    TypeActionHitActivity(int valuesTypeAction) {
        this.valuesTypeAction = valuesTypeAction;
    }

    public int getValuesTypeAction() {
        return valuesTypeAction;
    }
}
