package beldetia.struc;

import beldetia.struc.sgroup.Sgroup;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import java.util.Arrays;
import java.util.Vector;

/**
 * A molecule: its atoms and bonds, held in a CDK atom container, and its S-groups.
 */
public class Molecule implements Cloneable {

    /**
     * the atoms and bonds; a query container when read from SMARTS
     */
    private IAtomContainer container = SilentChemObjectBuilder.getInstance().newAtomContainer();

    /**
     * the S-groups in order
     */
    private Vector sgroups = new Vector();

    /**
     * the format the molecule was read from
     */
    private String inputFormat;

    /**
     * @return the CDK atom container
     */
    public IAtomContainer getAtomContainer() {
        return container;
    }

    /**
     * @param container the CDK atom container
     */
    public void setAtomContainer(IAtomContainer container) {
        this.container = container;
    }

    /**
     * @return the number of atoms
     */
    public int getAtomCount() {
        return container.getAtomCount();
    }

    /**
     * @param index the atom index
     * @return the atom
     */
    public MolAtom getAtom(int index) {
        return new MolAtom(container, container.getAtom(index));
    }

    /**
     * @return for each atom index, the indexes of its neighbours
     */
    public int[][] getCtab() {
        return GraphUtil.toAdjList(container);
    }

    /**
     * @return the smallest set of smallest rings, each as its atom indexes
     */
    public int[][] getSSSR() {
        int[][] paths = Cycles.sssr(container).paths();
        for (int i = 0; i < paths.length; i++) {
            // a path ends with its first atom again
            paths[i] = Arrays.copyOf(paths[i], paths[i].length - 1);
        }
        return paths;
    }

    /**
     * @return the number of connected fragments
     */
    public int getFragCount() {
        return ConnectivityChecker.partitionIntoMolecules(container).getAtomContainerCount();
    }

    /**
     * @return a copy with its own atom container, in the same atom order, and its own S-group list
     */
    public Object clone() {
        try {
            Molecule copy = (Molecule) super.clone();
            copy.container = container.clone();
            copy.sgroups = new Vector(sgroups);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the format the molecule was read from, or null
     */
    public String getInputFormat() {
        return inputFormat;
    }

    /**
     * @param inputFormat the format the molecule was read from
     */
    public void setInputFormat(String inputFormat) {
        this.inputFormat = inputFormat;
    }

    /**
     * @return the number of S-groups
     */
    public int getSgroupCount() {
        return sgroups.size();
    }

    /**
     * @param index the S-group index
     * @return the S-group
     */
    public Sgroup getSgroup(int index) {
        return (Sgroup) sgroups.elementAt(index);
    }

    /**
     * Adds an S-group after the others.
     *
     * @param sgroup the S-group
     */
    public void addSgroup(Sgroup sgroup) {
        sgroups.add(sgroup);
    }

    /**
     * Removes the S-groups; their atoms stay in the molecule.
     */
    public void ungroupSgroups() {
        sgroups.clear();
    }

    /**
     * Has no effect: nothing here draws the S-groups, and no atom changes.
     *
     * @param contracted true to show them contracted
     */
    public void setGUIContracted(boolean contracted) {
    }
}
