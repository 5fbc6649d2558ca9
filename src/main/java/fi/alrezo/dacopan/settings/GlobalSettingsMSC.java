package fi.alrezo.dacopan.settings;

import fi.alrezo.dacopan.model.Protocol;
import fi.alrezo.dacopan.model.VariableDefinition;
import fi.alrezo.dacopan.scenario.Saveable;
import fi.alrezo.dacopan.ui.SettingsMSC;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>In this class is possible to set and keep a series of global values for all the MSCs
 * for easily set up the MSCs with those ones</p>
 */
public class GlobalSettingsMSC implements Saveable {
    /**
     * Maps Long ids to VariableFields.
     */
    private Map mapSettingsMSC = new HashMap();
    private SettingsMSC layerSettingsMSC = null;

    public void putVariableFields(long id, VariableDefinition variablesCenter[], VariableDefinition columns[]) {
        // A later put with the same id replaces the earlier entry. The arrays are stored as given,
        // not copied.
        mapSettingsMSC.put(new Long(id), new VariableFields(variablesCenter, columns));
    }

    public VariableFields getVariableFields(long id) {
        // Returns null when nothing was stored for this id.
        return (VariableFields) mapSettingsMSC.get(new Long(id));
    }

    public void setSettingsMSC(SettingsMSC settingsMSC) {
        layerSettingsMSC = settingsMSC;
    }

    public SettingsMSC getSettingsMSC() {
        return layerSettingsMSC;
    }

    public Object getData() {
        return this;
    }

    private void populateFields(GlobalSettingsMSC settingsMSC) {
        // Only the map is copied. Both objects share the same VariableFields values.
        mapSettingsMSC = new HashMap(settingsMSC.mapSettingsMSC);
        layerSettingsMSC = new SettingsMSC(settingsMSC.layerSettingsMSC);
    }

    public void setData(Object data) {
        populateFields((GlobalSettingsMSC) data);
    }

    /**
     * THe notion of each user variable is linked to a given protocol. However
     * they can be transferred to another protocol, keeping their raw name and
     * scope.
     */
    public class VariableFields {
        VariableDefinition variablesCenter[];
        VariableDefinition variablesColumns[];

        public VariableFields(VariableDefinition vc[], VariableDefinition vcol[]) {
            variablesCenter = vc;
            variablesColumns = vcol;
        }

        /**
         * Builds new definitions bound to the given protocol, keeping each raw name and scope. The
         * stored arrays are left unchanged.
         */
        private VariableDefinition[] getVariables(VariableDefinition variables[], Protocol protocol) {
            VariableDefinition ret[] = new VariableDefinition[variables.length];
            for (int i = 0; i < variables.length; i++) {
                ret[i] = new VariableDefinition(variables[i].getRawName(), variables[i].getScope(), protocol);
            }
            return ret;
        }

        public VariableDefinition[] getVariablesCenter(Protocol p) {
            return getVariables(variablesCenter, p);
        }

        public VariableDefinition[] getVariablesColumns(Protocol p) {
            return getVariables(variablesColumns, p);
        }

        public void setVariablesCenter(VariableDefinition[] vc) {
            variablesCenter = vc;
        }

        public void VariablesColumns(VariableDefinition[] vcol) {
            variablesColumns = vcol;
        }
    }
}
