package beldetia.marvin.io.formats.peptide;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The amino acids known to the peptide exporter, read from aminoacids.txt:
 * one residue a line, as one letter code, three letter code and SMARTS template.
 */
class AminoAcidSource {

    /**
     * the shared instance, loaded on first use
     */
    private static AminoAcidSource instance;

    /**
     * one letter codes
     */
    private final Vector shortNames = new Vector();

    /**
     * three letter codes
     */
    private final Vector longNames = new Vector();

    /**
     * template molecules
     */
    private final Vector mols = new Vector();

    /**
     * Reads the amino acids.
     *
     * @throws MolExportException if the data can't be read
     */
    private AminoAcidSource() throws MolExportException {
        InputStream in = AminoAcidSource.class.getResourceAsStream("aminoacids.txt");
        if (in == null) {
            throw new MolExportException("aminoacids.txt not found");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            SmilesImport si = new SmilesImport();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                Molecule mol = new Molecule();
                si.readMol(fields[2], mol);
                shortNames.add(fields[0]);
                longNames.add(fields[1]);
                mols.add(mol);
            }
        } catch (IOException e) {
            throw new MolExportException("Cannot read aminoacids.txt: " + e.getMessage());
        }
    }

    /**
     * @return the shared instance
     * @throws MolExportException if the data can't be read
     */
    static synchronized AminoAcidSource getInstance() throws MolExportException {
        if (instance == null) {
            instance = new AminoAcidSource();
        }
        return instance;
    }

    /**
     * @return the one letter codes
     */
    Vector getExportShortNames() {
        return shortNames;
    }

    /**
     * @return the three letter codes, in the order of the one letter codes
     */
    Vector getExportLongNames() {
        return longNames;
    }

    /**
     * @return the template molecules, in the order of the one letter codes
     */
    Vector getExportMols() {
        return mols;
    }
}
