import beldetia.marvin.io.formats.peptide.PeptideExport;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Plays the host program's part: reads a molecule from SMILES, hands it to
 * the peptide export module and prints what the module makes of it. Residue
 * names after the options mark the molecule as read by a peptide reader, with
 * one superatom S-group per residue.
 */
public class PeptideExportExample {

    /**
     * Runs the example.
     *
     * @param args SMILES [OPTIONS [RESIDUE...]]; none lists the options
     * @throws Exception if the module refuses the molecule or the options
     */
    public static void main(String[] args) throws Exception {
        PeptideExport export = new PeptideExport();
        if (args.length == 0) {
            System.out.println("usage: PeptideExportExample SMILES [OPTIONS [RESIDUE...]]");
            for (Object descriptor : export.getOptionDescriptors("peptide", null)) {
                System.out.println(descriptor);
            }
            return;
        }
        Molecule mol = new Molecule();
        new SmilesImport().readMol(args[0], mol);
        if (args.length > 1) {
            export.parseOptions(args[1]);
        }
        for (int i = 2; i < args.length; i++) {
            mol.addSgroup(new SuperatomSgroup(args[i]));
            mol.setInputFormat("peptide");
        }
        System.out.print(export.convert(mol));
    }
}
