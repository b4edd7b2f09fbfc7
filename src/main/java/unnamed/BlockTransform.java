package unnamed;

/** One block step over the shared state; implemented by BitsliceRound2, BitsliceSbox and BlockProcessor. */
interface BlockTransform {
    /**
     * Writes its result into output instead of returning a new array.
     */
    void processBlock(byte[] input, byte[] output);
}
