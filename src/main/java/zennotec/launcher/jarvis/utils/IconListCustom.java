package zennotec.launcher.jarvis.utils;

/**
 * One icon of an icon pack's appfilter: the component it is drawn for and its drawable id in the
 * pack.
 */
public class IconListCustom {
    private String componentInfo;
    private Integer drawableId;

    public void setComponentInfo(String componentInfo) {
        this.componentInfo = componentInfo;
    }

    public Integer getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(Integer drawableId) {
        this.drawableId = drawableId;
    }
}
