package beldetia.struc.sgroup;

/**
 * Superatom S-group: a group shown contracted under its subscript, such as
 * a residue of a peptide.
 */
public class SuperatomSgroup extends Sgroup {

    /**
     * the label shown for the contracted group
     */
    private final String subscript;

    /**
     * Creates a superatom S-group.
     *
     * @param subscript the label of the group
     */
    public SuperatomSgroup(String subscript) {
        this.subscript = subscript;
    }

    /**
     * @return the label of the group
     */
    public String getSubscript() {
        return subscript;
    }
}
