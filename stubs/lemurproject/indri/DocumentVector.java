package lemurproject.indri;

/**
 * Stand-in for Indri's Java API, which no package registry serves: the parsed form of one
 * document, as QueryEnvironment.documentVectors hands it out.
 */
public class DocumentVector {

	/** The document's distinct stems. */
	public String[] stems;
	/** For each token in document order, the index of its stem in stems. */
	public int[] positions;
}
