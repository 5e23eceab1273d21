package beldetia.marvin.io;

import beldetia.struc.Molecule;

import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Base class of the export modules, which convert a molecule to a format.
 */
public abstract class MolExportModule {

    /**
     * buffer the module builds its output in
     */
    protected StringBuffer stringBuffer = new StringBuffer();

    /**
     * Converts the molecule.
     *
     * @param mol molecule to convert.
     * @return the converted molecule.
     * @throws MolExportException if the molecule cannot be converted.
     */
    public abstract Object convert(Molecule mol) throws MolExportException;

    /**
     * Parses one export option.
     *
     * @param options a string containing the user set export options.
     * @param start   the start index of the option in the string.
     * @return the number of characters parsed.
     */
    protected abstract int parseOption(String options, int start);

    /**
     * Parses the export options, one after the other to the end of the string.
     *
     * @param options a string containing the user set export options.
     */
    public void parseOptions(String options) {
        for (int i = 0; i < options.length(); ) {
            i += parseOption(options, i);
        }
    }

    /**
     * Adds the descriptors of the module's options to a list.
     *
     * @param name the format name
     * @param ext  the format's file extension
     * @param v    the list to fill
     */
    protected abstract void getOptionDescriptors(String name, String ext, List v);

    /**
     * Lists the descriptors of the module's options.
     *
     * @param name the format name
     * @param ext  the format's file extension
     * @return the descriptors
     */
    public List getOptionDescriptors(String name, String ext) {
        List v = new Vector();
        getOptionDescriptors(name, ext, v);
        return v;
    }

    /**
     * Adds a descriptor "name:key description" for each option key to a list.
     *
     * @param res  the bundle holding the option descriptions by key
     * @param name the format name
     * @param keys the option keys, or null for every key of the bundle in sorted order
     * @param v    the list to fill
     */
    protected void getOptionDescriptors(ResourceBundle res, String name, String[] keys, List v) {
        if (keys == null) {
            keys = (String[]) new TreeSet(res.keySet()).toArray(new String[0]);
        }
        for (int i = 0; i < keys.length; i++) {
            v.add(name + ":" + keys[i] + " " + res.getString(keys[i]));
        }
    }
}
