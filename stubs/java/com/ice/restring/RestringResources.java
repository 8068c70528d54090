// Part of the Restring stand-in (the real com.ice.restring library is not served here): resources
// that answer string lookups with the strings set for the current language.
package com.ice.restring;

import android.content.res.Resources;
import android.content.res.ResourcesImpl;
import android.view.DisplayAdjustments;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RestringResources extends Resources {

    private Map<String, String> mReplacements = new HashMap<>();
    private String mReplacementsKey = "";

    /**
     * As Resources(assets, metrics, config) does, but with the base's class loader: the system one
     * it would take does not hold the framework's drawable classes on the host.
     */
    RestringResources(Resources base) {
        super(base.getClassLoader());
        setImpl(new ResourcesImpl(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration(),
                new DisplayAdjustments()));
    }

    /**
     * getString(int) and getString(int, Object...) read through here as well.
     */
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        String text = getSetString(id);
        return text != null ? text : super.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        String text = getSetString(id);
        return text != null ? text : super.getText(id, def);
    }

    private String getSetString(int id) {
        try {
            if (!"string".equals(getResourceTypeName(id))) {
                return null;
            }
            return Restring.getCurrentStrings().get(getResourceEntryName(id));
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Bundled text -> set string, for the set strings of the current language named like a string
     * resource of the package. Rebuilt when the language changes or a string is set.
     */
    synchronized Map<String, String> getReplacements(String packageName) {
        String key = Locale.getDefault().getLanguage() + "#" + Restring.getVersion();
        if (!key.equals(mReplacementsKey)) {
            Map<String, String> replacements = new HashMap<>();
            for (Map.Entry<String, String> entry : Restring.getCurrentStrings().entrySet()) {
                int id = getIdentifier(entry.getKey(), "string", packageName);
                if (id != 0) {
                    replacements.put(super.getText(id).toString(), entry.getValue());
                }
            }
            mReplacements = replacements;
            mReplacementsKey = key;
        }
        return mReplacements;
    }
}
