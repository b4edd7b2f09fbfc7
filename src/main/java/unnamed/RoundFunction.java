package unnamed;

/** A round that permutes the shared state; implemented by BitsliceRound. */
interface RoundFunction {
    /**
     * The caller supplies both arrays; the result goes into output, not a return value.
     */
    void permute(byte[] input, byte[] output);
}
