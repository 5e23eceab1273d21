package beldetia.marvin.io.formats.peptide;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Tests of PeptideExport, joined to the molecule as the example joins them.
 */
public class PeptideExportTest {

    /**
     * Reads a molecule; residue names make it one read as a peptide, one superatom S-group each.
     */
    private static Molecule mol(String smiles, String... residues) throws Exception {
        Molecule mol = new Molecule();
        new SmilesImport().readMol(smiles, mol);
        for (String residue : residues) {
            mol.addSgroup(new SuperatomSgroup(residue));
            mol.setInputFormat("peptide");
        }
        return mol;
    }

    /**
     * Checks that the module refuses the molecule with the message.
     */
    private static void assertRefused(String message, Molecule mol) {
        try {
            new PeptideExport().convert(mol);
            fail("not refused");
        } catch (MolExportException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * A structure gives its sequence in either code style; each convert starts afresh. The walk
     * ends at a residue with no unvisited neighbour, here after a side chain led it ahead.
     */
    @Test(timeout = 20000)
    public void structureToSequence() throws Exception {
        PeptideExport export = new PeptideExport();
        assertEquals("GlyAlaSer\n", export.convert(mol("NCC(=O)NC(C)C(=O)NC(CO)C(=O)O")));
        export.parseOptions("1");
        assertEquals("GAS\n", export.convert(mol("NCC(=O)NC(C)C(=O)NC(CO)C(=O)O")));
        assertEquals("GRGG\n", export.convert(mol("NCC(=O)NC(CCCNC(=N)N9)C(=O)NCC(=O)N9CC(=O)NCC(=O)O")));
    }

    /**
     * A molecule read as a peptide gives its sequence from the subscripts, in either naming style.
     */
    @Test
    public void peptideFormatToSequenceFromSubscripts() throws Exception {
        PeptideExport export = new PeptideExport();
        assertEquals("GlyAla\n", export.convert(mol("[H]NCC(=O)NC(C)C(=O)O", "G", "Ala")));
        export.parseOptions("1");
        assertEquals("GA\n", export.convert(mol("[H]NCC(=O)NC(C)C(=O)O", "G", "Ala")));
    }

    /**
     * Option 3 after 1 switches back; an unknown option is refused by name.
     */
    @Test
    public void options() throws Exception {
        PeptideExport export = new PeptideExport();
        export.parseOptions("13");
        assertEquals("GlyAla\n", export.convert(mol("NCC(=O)NC(C)C(=O)O")));
        try {
            export.parseOptions("x");
            fail("unknown option accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown option : x", e.getMessage());
        }
    }

    /**
     * The options are listed with their descriptions from the bundle.
     */
    @Test
    public void optionDescriptors() {
        assertEquals(Arrays.asList("peptide:1 One letter amino acid codes", "peptide:3 Three letter amino acid codes"),
                new PeptideExport().getOptionDescriptors("peptide", null));
    }

    /**
     * A Kekulé aromatic residue matches; a chain may start at a ring nitrogen.
     */
    @Test
    public void kekuleAromaticResidueAndRingNitrogenStart() throws Exception {
        PeptideExport export = new PeptideExport();
        export.parseOptions("1");
        assertEquals("FG\n", export.convert(mol("C1=CC=C(C=C1)C[C@@H](C(=O)NCC(=O)O)N")));
        assertEquals("PG\n", export.convert(mol("N1CCCC1C(=O)NCC(=O)O")));
    }

    /**
     * An empty molecule gives nothing; what is not a whole peptide is refused.
     */
    @Test
    public void refusals() throws Exception {
        assertEquals("", new PeptideExport().convert(mol("")));
        String notPeptide = "Molecule not recognized as peptide...";
        assertRefused(notPeptide, mol("CCO"));
        assertRefused("Unmatched atoms in peptide chain. Likely amino acid template mismatch.",
                mol("NCC(=O)NC(C)C(=O)NC(CCl)C(=O)O"));
        assertRefused(notPeptide, mol("NCC(=O)NC(C)C(=O)O", "Gly", "Ala"));
        assertRefused(notPeptide, mol("[H]NCC(=O)O.C", "Gly"));
    }
}
