/*
 * A named group of drawer entries, such as one letter or the by-last-installed group, holding a
 * label and the apps shown under it.
 */
package zennotec.launcher.jarvis.utils;

import java.util.ArrayList;

public class Section {
    private String sectionName;
    private ArrayList<PInfo> sectionPInfo;

    public Section(String s, ArrayList<PInfo> p) {
        sectionName = s;
        // The list is stored as passed, without a copy, so later changes made to it also show in
        // this section.
        sectionPInfo = p;
    }

    public String getSectionName() {
        return sectionName;
    }
    public ArrayList<PInfo> getSectionPInfo() {
        return sectionPInfo;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
    public void setSectionPInfo(ArrayList<PInfo> sectionPInfo) {
        this.sectionPInfo = sectionPInfo;
    }

    @Override
    public String toString() {
        return "Section{" +
                "sectionName='" + sectionName + '\'' +
                ", sectionPInfo=" + sectionPInfo +
                '}';
    }
}
