/*
 * Lists the module categories, each with a numeric id and the lowercase string used to look it up.
 */
package com.fennenor.app.model;

public enum ModuleCategory {

    Learn(0, "learn"),
    Recognition(1, "recognition"),
    Goals(2, "goals"),
    Stock(3, "stock"),
    Contribute(4, "contribute"),
    Competitions(5, "competitions"),
    Evaluation(6, "evaluation"),
    Innovation(7, "innovation");

    public int id;
    public String value;

    ModuleCategory(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans values() in order and returns null when no category's string equals value.
     */
    public static ModuleCategory getByString(String value) {
        for (ModuleCategory module : ModuleCategory.values()) {
            if(module.value.equals(value)){
                return module;
            }
        }
        return null;
    }

    /**
     * This is an overload, not an override of Object.equals, so it is chosen only when the
     * argument's static type is ModuleCategory; it compares the string values.
     */
    public boolean equals(ModuleCategory category) {
        if (category == null)
            return false;
        return value.equals(category.value);
    }

}
