package beldetia.marvin.io.formats.smiles;

import beldetia.struc.Molecule;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

import java.io.IOException;

/**
 * SMILES importer, which also reads SMARTS queries.
 */
public class SmilesImport {

    /**
     * Reads a SMILES string, or a SMARTS string as a query, into the molecule.
     *
     * @param s   the SMILES or SMARTS string
     * @param mol the molecule to read into
     * @throws IOException if the string is neither SMILES nor SMARTS
     */
    public void readMol(String s, Molecule mol) throws IOException {
        IChemObjectBuilder builder = SilentChemObjectBuilder.getInstance();
        SmilesParser parser = new SmilesParser(builder);
        parser.setStrict(true);
        try {
            mol.setAtomContainer(parser.parseSmiles(s));
        } catch (InvalidSmilesException e) {
            QueryAtomContainer query = new QueryAtomContainer(builder);
            if (!Smarts.parse(query, s)) {
                throw new IOException(e.getMessage());
            }
            mol.setAtomContainer(query);
        }
    }
}
