/* Stand-in for UpdateAppUtils' look settings (not served): the stand-in's dialog has one look. */
package model;

public class UiConfig {
    public String uiType = "SIMPLE";

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
