package beldetia.marvin.io.formats.peptide;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.util.SSS;
import beldetia.marvin.util.text.LocaleUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.IntVector;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Peptide exporter module.
 */
public class PeptideExport extends MolExportModule {

    /**
     * flag to use OLC or 3-letter type abbreviations
     */
    private boolean useShortNames;

    /**
     * Vector which contains short names
     */
    private static Vector shortNames;

    /**
     * Vector which contains long names
     */
    private static Vector longNames;

    /**
     * Vector which contains template molecules
     */
    private static Vector templateMols;

    /**
     * Modes of filterByMode: remove subsumed matches, or remove by short or long names.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SHORT = 1;
    private static final int MODE_LONG = 2;

    /**
     * {@inheritDoc}
     */
    protected void getOptionDescriptors(String name, String ext, List v) {
        // The resource bundle is looked up by this class's name.
        getOptionDescriptors(LocaleUtil.getResourceBundle(PeptideExport.class.getName(), null), name, null, v);
    }

    /**
     * Converts the molecule to a peptide string.
     *
     * @param mol molecule to convert.
     * @return the converted string.
     * @throws beldetia.marvin.io.MolExportException
     *          if some error happen during conversion.
     */
    public Object convert(Molecule mol) throws MolExportException {
        // stringBuffer is reused across calls and must start empty.
        stringBuffer.setLength(0);

        // An empty molecule gives an empty string with no newline and no exception.
        if (mol.getAtomCount() == 0) {
            return "";
        }
        // Works on a clone because ungrouping and contraction change the molecule.
        Molecule tmp = (Molecule) mol.clone();
        String inputFormat = tmp.getInputFormat();
        // Molecules read as peptides keep residues as superatom groups, so names come from their
        // subscripts.
        if (inputFormat != null && inputFormat.startsWith("peptide")) {
            int nFrag = tmp.getFragCount();
            int nSgroup = tmp.getSgroupCount();
            // Requires exactly one fragment and at least one S-group.
            if (nFrag != 1 || nSgroup == 0) {
                throw new MolExportException("Molecule not recognized as peptide...");
            }

            tmp.setGUIContracted(true);
            // -1 here, meaning no hydrogen atom, makes appendSgroupResidues throw.
            int lastIndexOfH = findLastHydrogenIndex(tmp);
            appendSgroupResidues(tmp, lastIndexOfH, useShortNames);
        } else {
            // Ungrouping exposes real atoms for template matching.
            tmp.ungroupSgroups();
            IntVector mainchain = findLongestChain(findBackboneMatches(tmp), tmp);
            // With no chain the buffer stays empty, and the check below throws.
            if (mainchain != null && mainchain.size() > 0) {
                Hashtable matches = filterPeptideMatches(tmp, mainchain, matchResidues(tmp, useShortNames));
                if (!isFullyCovered(matches, tmp)) {
                    throw new MolExportException("Unmatched atoms in peptide chain. Likely amino acid template mismatch.");
                }

                tmp.setGUIContracted(true);
                appendChain(matches, tmp, mainchain);
            }
        }

        // Nothing was appended, so the molecule is rejected.
        if (stringBuffer.length() == 0) {
            throw new MolExportException("Molecule not recognized as peptide...");
        }
        stringBuffer.append('\n');
        return stringBuffer.toString();
    }

    /**
     * Keeps only the residue matches that contain a backbone nitrogen. Clears
     * all matches if the backbone has more than one oxygen or if the number of
     * backbone nitrogens differs from the number of matches.
     *
     * @param mol             the molecule
     * @param peptideBackbone backbone atom indexes
     * @param matches         residue matches (sorted atom indexes to names)
     * @return the filtered matches
     */
    private Hashtable filterPeptideMatches(Molecule mol, IntVector peptideBackbone, Hashtable matches) {
        Vector toRemove = new Vector();
        for (Object o : matches.keySet()) {
            int[] match = (int[]) o;
            boolean ok = false;
            // A match is kept once any of its nitrogens lies on the backbone. The loop stops at
            // that nitrogen.
            for (int i = 0; i < match.length && !ok; i++) {
                if (mol.getAtom(match[i]).getAtno() == 7) {//Nitrogen
                    ok = peptideBackbone.contains(match[i]);
                }
            }
            if (!ok) {
                toRemove.add(match);
            }
        }
        // Removal is deferred because removing from the Hashtable while iterating its keySet would
        // throw ConcurrentModificationException.
        for (Object o : toRemove) {
            matches.remove(o);
        }

        int nitrogen = 0;
        int oxygen = 0;

        for (int i = 0; i < peptideBackbone.size(); i++) {
            MolAtom at = mol.getAtom(peptideBackbone.elementAt(i));
            if (at.getAtno() == 7) {
                nitrogen++;
            }
            if (at.getAtno() == 8) {
                oxygen++;
            }
        }
        // Expects one residue per backbone nitrogen. For example, a path with 3 nitrogens needs
        // exactly 3 matches. A cleared table then fails the coverage check in convert.
        if (oxygen > 1 || nitrogen != matches.size()) {
            matches.clear();
        }
        return matches;
    }

    /**
     * Finds the longest path through the connected backbone atoms, starting
     * from terminal or ring nitrogens.
     *
     * @param backboneMatches backbone matches as atom index arrays
     * @param mol             the molecule
     * @return the longest path, or null if no starting nitrogen was found
     */
    private IntVector findLongestChain(Vector backboneMatches, Molecule mol) {
        int[][] sssr = mol.getSSSR();

        IntVector ringatoms = new IntVector();
        for (int i = 0; i < sssr.length; i++) {
            for (int j = 0; j < sssr[i].length; j++) {
                if (!ringatoms.contains(sssr[i][j])) {
                    ringatoms.addElement(sssr[i][j]);
                }
            }
        }

        IntVector nitrogens = new IntVector();
        IntVector allAtoms = new IntVector();
        for (int i = 0; i < backboneMatches.size(); i++) {
            int[] backbone = (int[]) backboneMatches.elementAt(i);
            for (int j = 0; j < backbone.length; j++) {
                MolAtom at = mol.getAtom(backbone[j]);
                // Start candidates are backbone nitrogens with exactly one non-hydrogen-counted
                // bond, meaning chain ends, or nitrogens in a ring.
                if (at.getAtno() == 7 && (at.getBondCount() - at.getExplicitHcount() == 1 || ringatoms.contains(backbone[j]))) {
                    nitrogens.addElement(backbone[j]);
                }
                if (!allAtoms.contains(backbone[j])) {
                    allAtoms.addElement(backbone[j]);
                }
            }
        }


        IntVector longestPath = null;

        for (int i = 0; i < nitrogens.size(); i++) {
            IntVector allConnected = collectConnected(nitrogens.elementAt(i), mol, allAtoms);
            IntVector path = findPathBetween(allConnected, mol);
            // Strict comparison means that among equal-length paths the first candidate found
            // wins.
            if (longestPath == null || path.size() > longestPath.size()) {
                longestPath = path;
            }
        }
        return longestPath;
    }

    /**
     * Searches the molecule for peptide backbone units (N-C-C=O).
     *
     * @param mol the molecule
     * @return the backbone matches as sorted atom index arrays
     */
    private Vector findBackboneMatches(Molecule mol) {
        Vector peptideBackbone = new Vector();
        SSS sss = new SSS();
        sss.setIgnoreBondType(false);
        sss.setSSSMode(true);
        sss.setIgnoreQueryProperties(false);
        sss.setIgnoreCharge(false);
        sss.setIgnoreAtomType(false);
        sss.setIgnoreHybridization(false);
        SmilesImport si = new SmilesImport();
        Molecule templatemol = new Molecule();
        /*
        * Look for peptide backbone
        */
        Hashtable matchScores = new Hashtable();
        try {
            // Backbone unit: N with three connections, sp3 alpha carbon, carbonyl carbon with
            // three connections, oxygen with one.
            si.readMol("[N;X3][C;X4][C;X3]=[O;X1]", templatemol);
            sss.setMolecules(templatemol, mol);
            if (sss.findFirst()) {
                do {
                    int[] match = sss.getResult();
                    IntVector matchvect = new IntVector(match);
                    matchvect.sort();
                    matchvect.copyInto(match);
                    // int[] keys hash by identity, so hits covering the same atoms stay
                    // separate entries. Sorting turns each hit into a plain atom set; which
                    // query atom mapped where is lost.
                    matchScores.put(match, "NCC=O");
                } while (sss.findNext());
            }
            // MODE_NONE removes backbone hits contained in other hits.
            matchScores = filterByMode(matchScores, MODE_NONE);
            for (Object o : matchScores.keySet()) {
                peptideBackbone.add(o);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return peptideBackbone;
    }

    /**
     * Appends the residue names to the string buffer, walking from the
     * residue at the start of the backbone through neighbouring residues.
     *
     * @param matches         residue matches (sorted atom indexes to names)
     * @param mol             the molecule
     * @param peptideBackbone backbone atom indexes
     */
    private void appendChain(Hashtable matches, Molecule mol, IntVector peptideBackbone) {
        Vector toRemove = new Vector();
        for (Object o : matches.keySet()) {
            int[] match = (int[]) o;
            // Matches of one atom or none cannot link residues and are dropped.
            if (match.length <= 1) {
                toRemove.add(match);
            }
        }
        for (Object o : toRemove) {
            matches.remove(o);
        }

        Vector toCheck = new Vector();
        for (Object o : matches.keySet()) {
            toCheck.add(o);
        }

        // The walk starts at the residue holding the first path atom. If several hold it, the last
        // one iterated is used.
        int[] nextRes = findMatchContaining(matches, peptideBackbone);
        int[][] ctab = mol.getCtab();
        while (nextRes != null && nextRes.length > 0 && toCheck.size() > 0) {
            stringBuffer.append(matches.get(nextRes));
            toCheck.remove(nextRes);
            IntVector currAts = new IntVector(nextRes);
            boolean found = false;
            // The next residue is the first unvisited match containing a neighbour outside the
            // current match. found ends all three loops.
            for (int i = 0; i < nextRes.length && !found; i++) {
                int[] neigh = ctab[nextRes[i]];
                for (int j = 0; j < neigh.length && !found; j++) {
                    if (!currAts.contains(neigh[j])) {
                        for (int k = 0; k < toCheck.size() && !found; k++) {
                            int[] match2 = (int[]) toCheck.elementAt(k);
                            IntVector match2v = new IntVector(match2);
                            if (match2v.contains(neigh[j])) {
                                nextRes = match2;
                                found = true;
                            }
                        }
                    }
                }
            }
            // With no unvisited neighbouring residue the walk ends.
            if (!found) {
                nextRes = null;
            }
        }
    }

    /**
     * Finds a match containing the first backbone atom.
     *
     * @param matches         residue matches (sorted atom indexes to names)
     * @param peptideBackbone backbone atom indexes
     * @return the match, or null if none contains the first backbone atom
     */
    private int[] findMatchContaining(Hashtable matches, IntVector peptideBackbone) {
        int[] nextRes = null;
        int first = peptideBackbone.firstElement();
        for (Object o : matches.keySet()) {
            int[] match2 = (int[]) o;
            IntVector match2v = new IntVector(match2);
            if (match2v.contains(first)) {
                nextRes = match2;
            }
        }
        return nextRes;
    }

    /**
     * Matches the amino acid templates against the molecule.
     *
     * @param mol            the molecule
     * @param onelettercodes whether to use short names instead of long names
     * @return the residue matches (sorted atom indexes to names)
     */
    private Hashtable matchResidues(Molecule mol, boolean onelettercodes) throws MolExportException {
        // Name and template tables are static and loaded once. The three vectors are parallel by
        // index.
        if (shortNames == null || longNames == null || templateMols == null) {
            AminoAcidSource aas = AminoAcidSource.getInstance();
            shortNames = aas.getExportShortNames();
            longNames = aas.getExportLongNames();
            templateMols = aas.getExportMols();
        }
        SSS sss = new SSS();
        sss.setIgnoreBondType(false);
        sss.setSSSMode(true);
        sss.setIgnoreQueryProperties(false);
        sss.setIgnoreCharge(false);
        sss.setIgnoreAtomType(false);
        sss.setIgnoreHybridization(false);
        int[] match;
        Hashtable matchScores = new Hashtable();
        for (int i = 0; i < templateMols.size(); i++) {
            String sname = null;
            if (onelettercodes) {
                sname = (String) shortNames.elementAt(i);
            } else {
                sname = (String) longNames.elementAt(i);
            }
            sss.setMolecules((Molecule) templateMols.elementAt(i), mol);
            if (sss.findFirst()) {
                do {
                    match = sss.getResult();
                    IntVector matchvect = new IntVector(match);
                    matchvect.sort();
                    matchvect.copyInto(match);
                    // As with the backbone hits, keys are identity-keyed atom sets, so a second
                    // template hitting the same atoms adds an entry instead of replacing one.
                    matchScores.put(match, sname);
                } while (sss.findNext());
            }
        }
        return filterByMode(matchScores, onelettercodes ? MODE_SHORT : MODE_LONG);
    }

    /**
     * Checks that at most one heavy atom is left unmatched and that it is
     * an oxygen or a nitrogen.
     *
     * @param matchScores residue matches
     * @param mol         the molecule
     * @return true if the molecule is covered by the matches
     */
    private boolean isFullyCovered(Hashtable matchScores, Molecule mol) {
        IntVector allAt = new IntVector();
        for (Object o1 : matchScores.keySet()) {
            int[] m = (int[]) o1;
            allAt.addAll(new IntVector(m));
        }
        boolean ok = true;
        int heavyLeft = 0;
        for (int i = 0; i < mol.getAtomCount() && ok; i++) {
            if (!allAt.contains(i)) {
                int atno = mol.getAtom(i).getAtno();
                // Hydrogens are ignored. At most one heavy atom may stay unmatched, and it must be
                // oxygen or nitrogen. The loop stops at the first other element.
                if (atno > 1) {
                    ok = atno == 8 || atno == 7;
                    heavyLeft++;
                }
            }
        }
        return heavyLeft < 2 && ok;
    }

    /**
     * Filters the matches according to the mode.
     *
     * @param matchScores the matches
     * @param mode        MODE_SHORT, MODE_LONG or any other value to remove subsumed matches
     * @return the filtered matches
     */
    private static Hashtable filterByMode(Hashtable matchScores, int mode) {
        switch (mode) {
            case MODE_SHORT:
                matchScores = removeByNames(matchScores, shortNames);
                break;
            case MODE_LONG:
                matchScores = removeByNames(matchScores, longNames);
                break;
            default:
                matchScores = removeSubsumed(matchScores);
                break;
        }
        return matchScores;
    }

    /**
     * Going through the names in order, removes the matches that contain all
     * atoms of a match with that name.
     *
     * @param matchScores the matches
     * @param aminoNames  the amino acid names in priority order
     * @return the filtered matches
     */
    private static Hashtable removeByNames(Hashtable matchScores, Vector aminoNames) {
        Vector toRemove = new Vector();
        // Names are taken in list order, so a match of an earlier name removes larger matches of
        // later names before those are examined.
        for (int j = 0; j < aminoNames.size(); j++) {
            String name = (String) aminoNames.elementAt(j);
            if (!matchScores.containsValue(name)) {
                continue;
            }
            for (Object o : matchScores.keySet()) {
                int[] key = (int[]) o;
                // Matches already marked are skipped so they cannot remove their own supersets. Of
                // two matches with the same atom set and name, the one reached first survives.
                if (!matchScores.get(key).equals(name) || toRemove.contains(key)) {
                    continue;
                }
                toRemove.addAll(findSupersetMatches(matchScores, key));
            }
        }
        for (int j = 0; j < toRemove.size(); j++) {
            matchScores.remove(toRemove.elementAt(j));
        }
        return matchScores;
    }

    /**
     * Removes the matches whose atoms are all contained in another match.
     *
     * @param matchScores the matches
     * @return the filtered matches
     */
    private static Hashtable removeSubsumed(Hashtable matchScores) {
        Vector toRemove = new Vector();
        for (Object o : matchScores.keySet()) {
            int[] key = (int[]) o;
            for (Object o2 : matchScores.keySet()) {
                int[] key2 = (int[]) o2;
                IntVector iv2 = new IntVector(key2);
                // Marked matches cannot subsume others. For example, {1,2,3} is removed when
                // {1,2,3,4} is present, and of two equal sets the first iterated survives.
                if (key2 != key && key2.length >= key.length && !toRemove.contains(key2)) {
                    boolean subsumed = true;
                    for (int i = 0; i < key.length && subsumed; i++) {
                        subsumed = iv2.contains(key[i]);
                    }
                    if (subsumed && !toRemove.contains(key)) {
                        toRemove.add(key);
                    }
                }
            }
        }
        for (int j = 0; j < toRemove.size(); j++) {
            matchScores.remove(toRemove.elementAt(j));
        }
        return matchScores;
    }

    /**
     * Finds the other matches that contain all atoms of the given match.
     *
     * @param matchScores the matches
     * @param key         the match to compare with
     * @return the containing matches
     */
    private static Vector findSupersetMatches(Hashtable matchScores, int[] key) {
        Vector more = new Vector();
        for (Object o : matchScores.keySet()) {
            int[] key2 = (int[]) o;
            IntVector iv2 = new IntVector(key2);
            // The match itself is never returned, only other matches holding all its atoms.
            if (key2 != key && key2.length >= key.length && !more.contains(key2)) {
                boolean subsumed = true;
                for (int i = 0; i < key.length && subsumed; i++) {
                    subsumed = iv2.contains(key[i]);
                }
                if (subsumed && !more.contains(key)) {
                    more.add(key2);
                }
            }
        }
        return more;
    }

    /**
     * Appends a string to string buffer containing the three or one letter
     * codes of the residues in the peptide molecule
     *
     * @param mol - peptide molecule containing superatom Sgroups
     * @throws MolExportException if lastHIndex is negative
     */
    private void appendSgroupResidues(Molecule mol, int lastHIndex, boolean onelettercode) throws MolExportException {

        if (lastHIndex < 0) {
            throw new MolExportException("Molecule not recognized as peptide...");
        }

        if (shortNames == null || longNames == null || templateMols == null) {
            AminoAcidSource aas = AminoAcidSource.getInstance();
            shortNames = aas.getExportShortNames();
            longNames = aas.getExportLongNames();
            templateMols = aas.getExportMols();
        }

        int nSgroup = mol.getSgroupCount();

        for (int i = 0; i < nSgroup; i++) {
            String subText = ((SuperatomSgroup) mol.getSgroup(i)).getSubscript();
            if (onelettercode) {
                // Falls back to the other list, so subscripts in either naming style are accepted.
                // Unknown subscripts add nothing.
                int index = shortNames.indexOf(subText);
                if (index < 0) {
                    index = longNames.indexOf(subText);
                }
                if (index >= 0) {
                    stringBuffer.append(shortNames.elementAt(index));
                }
            } else {
                int index = longNames.indexOf(subText);
                if (index < 0) {
                    index = shortNames.indexOf(subText);
                }
                if (index >= 0) {
                    String longName = (String) longNames.elementAt(index);
                    // tryptophan is written as Trp instead of Try
                    if (longName.equals("Try")) {
                        longName = "Trp";
                    }
                    stringBuffer.append(longName);
                }
            }
        }
    }

    /**
     * Finds the last hydrogen atom of the molecule.
     *
     * @param mol the molecule
     * @return the index of the last hydrogen atom, or -1 if there is none
     */
    private int findLastHydrogenIndex(Molecule mol) {
        int lastHIndex;

        // Scans from the end; the result is -1 when there is no hydrogen.
        for (lastHIndex = mol.getAtomCount() - 1; lastHIndex >= 0; lastHIndex--) {
            MolAtom atom = mol.getAtom(lastHIndex);
            if (atom.getAtno() == 1) {
                break;
            }
        }
        return lastHIndex;
    }

    /**
     * {@inheritDoc}
     * "1" selects one letter codes, "3" selects three letter codes.
     *
     * @param options a string containing the user set export options.
     * @param start   the start index of options in the string.
     * @throws IllegalArgumentException if the option character is unknown
     * @return the number of characters parsed.
     */
    protected int parseOption(String options, int start) throws IllegalArgumentException {
        // Reads exactly one character.
        String mode = options.substring(start, start + 1);
        if (mode.equals("1")) {
            useShortNames = true;
        } else if (mode.equals("3")) {
            useShortNames = false;
        } else {
            throw new IllegalArgumentException("Unknown option : " + mode);
        }
        return 1;
    }

    /**
     * Finds a shortest path within the allowed atoms from the first to the
     * last allowed atom by breadth-first search.
     *
     * @param allowed atoms the path may use; the first and last are the end points
     * @param mol     the molecule
     * @return the atoms of the path from first to last, or an empty vector if allowed is empty
     */
    private IntVector findPathBetween(IntVector allowed, Molecule mol) {
        IntVector result = new IntVector();
        IntVector previous = new IntVector();
        if (allowed != null && allowed.size() > 0) {
            int[][] ctab = mol.getCtab();

            // allowed comes from collectConnected in discovery order, so first is the start
            // nitrogen and last is the atom discovered last.
            int first = allowed.firstElement();
            int last = allowed.lastElement();
            boolean[] passed = new boolean[allowed.size()];

            for (int i = 1; i < passed.length; i++) {
                passed[i] = false;
            }

            IntVector queue = new IntVector();
            IntVector qpreds = new IntVector();
            queue.addElement(first);
            qpreds.addElement(first);
            boolean processed = false;
            while (!queue.isEmpty() && !processed) {
                int head = queue.firstElement();
                int headPred = qpreds.firstElement();
                // Removing by value drops the head, because the head is that value's first
                // occurrence in each vector.
                queue.removeElement(head);
                qpreds.removeElement(headPred);
                int[] neigh = ctab[head];
                for (int i = 0; i < neigh.length; i++) {
                    int index = allowed.indexOf(neigh[i]);
                    // index > 0 keeps the start atom from being queued again, so passed[0] is
                    // never read.
                    if (index > 0 && passed[index] == false) {
                        passed[index] = true;
                        if (!queue.contains(neigh[i])) {
                            queue.addElement(neigh[i]);
                            qpreds.addElement(head);
                        }
                        if (neigh[i] == last) {
                            processed = true;
                            result.addElement(last);
                            previous.addElement(head);
                            break;
                        }
                    }
                }
                // Each dequeued atom is logged with the atom it was reached from. The walk-back
                // below looks predecessors up through these two parallel vectors.
                result.addElement(head);
                previous.addElement(headPred);
            }

            IntVector resultR = new IntVector();
            int current = last;
            // Walks predecessors from last back to first, then reverses. With a single allowed
            // atom, first equals last and the path is just that atom.
            while (current != first) {
                resultR.addElement(current);
                current = previous.elementAt(result.indexOf(current));
            }
            resultR.addElement(first);
            result = new IntVector();
            for (int i = resultR.size() - 1; i >= 0; i--) {
                result.addElement(resultR.elementAt(i));
            }

        }
        return result;
    }

    /**
     * Finds all atoms connected to start on the mol molecule and are also in allowed.
     *
     * @param start   the atom to start the search from
     * @param mol     the molecule
     * @param allowed atoms that may be visited
     * @return the connected allowed atoms, or an empty vector if start is not allowed
     */
    private IntVector collectConnected(int start, Molecule mol, IntVector allowed) {
        IntVector result = new IntVector();
        if (allowed.contains(start)) {
            int[][] ctab = mol.getCtab();
            IntVector queue = new IntVector();
            queue.addElement(start);
            result.addElement(start);
            // Breadth-first, so result lists atoms in discovery order. findPathBetween depends on
            // that order for its end points.
            while (!queue.isEmpty()) {
                int head = queue.firstElement();
                queue.removeElement(head);
                int[] neigh = ctab[head];
                for (int i = 0; i < neigh.length; i++) {
                    int index = neigh[i];
                    if (!result.contains(index) && allowed.contains(index)) {
                        queue.addElement(index);
                        result.addElement(index);
                    }
                }
            }
        }
        return result;
    }
}
