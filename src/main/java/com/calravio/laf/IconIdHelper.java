/*
 * Maps a command to an icon id only when the command is one of a fixed set of standard command
 * ids, held in a static set filled once at class load.
 */
package com.calravio.laf;

import java.util.HashSet;

public class IconIdHelper {
	private static HashSet<String> s_standardCommandIDs = new HashSet<String>();
	static {
		s_standardCommandIDs.add("blank");
		s_standardCommandIDs.add("duplicate");
		s_standardCommandIDs.add("edit.delete");
		s_standardCommandIDs.add("edit.text");
		s_standardCommandIDs.add("file.new");
		s_standardCommandIDs.add("file.print");
		s_standardCommandIDs.add("file.revert");
		s_standardCommandIDs.add("file.save");
		s_standardCommandIDs.add("file.save_and_close");
		s_standardCommandIDs.add("help.current");
		s_standardCommandIDs.add("view.first");
		s_standardCommandIDs.add("view.last");
		s_standardCommandIDs.add("view.next");
		s_standardCommandIDs.add("view.previous");
		s_standardCommandIDs.add("view.refresh");
		s_standardCommandIDs.add("ssi.export.d");
		s_standardCommandIDs.add("help.current");
		s_standardCommandIDs.add("personalize.get.all");
		s_standardCommandIDs.add("edit.duplicate");
		s_standardCommandIDs.add("edit.find");
		s_standardCommandIDs.add("edit.attachments");
		s_standardCommandIDs.add("group.duplicate");
		s_standardCommandIDs.add("group.first");
		s_standardCommandIDs.add("group.previous");
		s_standardCommandIDs.add("group.next");
		s_standardCommandIDs.add("group.last");
		s_standardCommandIDs.add("group.new");
		s_standardCommandIDs.add("collapse.all");
		s_standardCommandIDs.add("expand.all");
        s_standardCommandIDs.add("zoom.in");
        s_standardCommandIDs.add("zoom.out");
        s_standardCommandIDs.add("zoom.to.fit");
	}
	
	private IconIdHelper() {
        // Fails only when assertions are enabled; the private constructor alone already blocks
        // outside instantiation.
        assert(false);
    }

    /**
     * The alias wins over the id: alias "zoom.in" with id "file.save" returns "zoom.in", an
     * unknown or null alias falls through to the id, and null is returned when neither is in the
     * set or the supplier is null.
     */
    public static String getIconId(IconIdSupplier iconIdSupplier) {
        if (iconIdSupplier == null) {
            return null;
        }

        if (s_standardCommandIDs.contains(iconIdSupplier.getAlias())) {
            return iconIdSupplier.getAlias();
        }

        if (s_standardCommandIDs.contains(iconIdSupplier.getId())) {
            return iconIdSupplier.getId();
        }
        return null;
    }
    
    /**
     * Returns the id unchanged when it is standard, otherwise null.
     */
    public static String getIconId(String id) {
    	if (id != null && s_standardCommandIDs.contains(id)) {
            return id;
    	}
    	return null;
    }
}
