package beldetia.struc;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * An atom of a molecule.
 */
public class MolAtom {

    /**
     * the container holding the atom
     */
    private final IAtomContainer container;

    /**
     * the CDK atom
     */
    private final IAtom atom;

    /**
     * Creates the atom view.
     *
     * @param container the container holding the atom
     * @param atom      the CDK atom
     */
    MolAtom(IAtomContainer container, IAtom atom) {
        this.container = container;
        this.atom = atom;
    }

    /**
     * @return the atomic number, or 0 if the atom has none
     */
    public int getAtno() {
        Integer atno = atom.getAtomicNumber();
        return atno == null ? 0 : atno;
    }

    /**
     * @return the number of bonds of the atom, those to hydrogen atoms included
     */
    public int getBondCount() {
        return container.getConnectedBondsCount(atom);
    }

    /**
     * @return the number of hydrogen atoms bonded to the atom
     */
    public int getExplicitHcount() {
        int count = 0;
        for (IAtom neighbour : container.getConnectedAtomsList(atom)) {
            if (new MolAtom(container, neighbour).getAtno() == 1) {
                count++;
            }
        }
        return count;
    }
}
