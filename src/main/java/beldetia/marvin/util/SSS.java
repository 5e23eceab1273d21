package beldetia.marvin.util;

import beldetia.struc.Molecule;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.AtomMatcher;
import org.openscience.cdk.isomorphism.BondMatcher;
import org.openscience.cdk.isomorphism.VentoFoggia;
import org.openscience.cdk.smarts.SmartsPattern;

import java.util.Iterator;

/**
 * Substructure search of a query molecule in a target molecule.
 */
public class SSS {

    /**
     * whether any bond matches any bond
     */
    private boolean ignoreBondType;

    /**
     * whether the query is searched as a substructure rather than as the whole target
     */
    private boolean sssMode;

    /**
     * whether any atom matches any atom
     */
    private boolean ignoreAtomType;

    /**
     * the query molecule
     */
    private Molecule query;

    /**
     * the target molecule
     */
    private Molecule target;

    /**
     * the mappings left after the current one
     */
    private Iterator mappings;

    /**
     * the current mapping: the target atom index per query atom
     */
    private int[] result;

    /**
     * @param ignoreBondType true to let any bond match any bond
     */
    public void setIgnoreBondType(boolean ignoreBondType) {
        this.ignoreBondType = ignoreBondType;
    }

    /**
     * @param sssMode true to search the query as a substructure, false to match the whole target
     */
    public void setSSSMode(boolean sssMode) {
        this.sssMode = sssMode;
    }

    /**
     * Has no effect: query properties are compared as the query states them.
     *
     * @param ignoreQueryProperties the flag
     */
    public void setIgnoreQueryProperties(boolean ignoreQueryProperties) {
    }

    /**
     * Has no effect: charges are compared as the query states them.
     *
     * @param ignoreCharge the flag
     */
    public void setIgnoreCharge(boolean ignoreCharge) {
    }

    /**
     * @param ignoreAtomType true to let any atom match any atom
     */
    public void setIgnoreAtomType(boolean ignoreAtomType) {
        this.ignoreAtomType = ignoreAtomType;
    }

    /**
     * Has no effect: hybridization is compared as the query states it.
     *
     * @param ignoreHybridization the flag
     */
    public void setIgnoreHybridization(boolean ignoreHybridization) {
    }

    /**
     * Sets the molecules; a new target is prepared for SMARTS matching (rings, aromaticity).
     *
     * @param query  the query molecule
     * @param target the target molecule
     */
    public void setMolecules(Molecule query, Molecule target) {
        if (target != this.target) {
            SmartsPattern.prepare(target.getAtomContainer());
        }
        this.query = query;
        this.target = target;
    }

    /**
     * Starts the search and moves to the first match.
     *
     * @return true if there is a match
     */
    public boolean findFirst() {
        IAtomContainer t = target.getAtomContainer();
        AtomMatcher atomMatcher = ignoreAtomType ? AtomMatcher.forAny() : AtomMatcher.forQuery();
        BondMatcher bondMatcher = ignoreBondType ? BondMatcher.forAny() : BondMatcher.forQuery();
        IAtomContainer q = query.getAtomContainer();
        mappings = (sssMode ? VentoFoggia.findSubstructure(q, atomMatcher, bondMatcher)
                : VentoFoggia.findIdentical(q, atomMatcher, bondMatcher)).matchAll(t).iterator();
        return findNext();
    }

    /**
     * Moves to the next match.
     *
     * @return true if there is one
     */
    public boolean findNext() {
        result = mappings.hasNext() ? (int[]) mappings.next() : null;
        return result != null;
    }

    /**
     * @return a new array with the target atom index per query atom of the current match
     */
    public int[] getResult() {
        return result.clone();
    }
}
