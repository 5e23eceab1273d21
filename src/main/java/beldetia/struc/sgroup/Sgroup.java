package beldetia.struc.sgroup;

/**
 * Base type of the S-groups (substructure groups) of a molecule.
 */
public abstract class Sgroup {
}
