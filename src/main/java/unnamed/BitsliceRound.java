/*
 * Applies one fixed, straight-line boolean circuit to the numbered words of a shared CipherState
 * and rewrites them in place. Only AND, AND-NOT, OR, XOR and NOT are used, so every bit position
 * of a result depends only on the same bit position of the words it reads, and each word behaves
 * as a bundle of independent one-bit lanes. BitsliceRound keeps the CipherState reference it is
 * built with, and permute mutates that object directly, so every holder of the same object sees
 * the new words after a call. The statements must run in the written order because many words are
 * reused as scratch once their incoming values have been read.
 */
package unnamed;

/**
 * Package-private and final, so only code in package unnamed can create it and no subclass can
 * change the step sequence. Its only field is the CipherState reference.
 */
final class BitsliceRound extends Object implements RoundFunction {

    /**
     * Holds the caller's CipherState object itself, and permute writes every result back into it.
     * A null passed to the constructor is stored as is and fails with a NullPointerException at
     * the first field access in permute.
     */
    private CipherState state;

    /**
     * Initializes a new bitslice round function with reference to its cipher
     * state.
     */
    BitsliceRound(CipherState state) {
        this.state = state;
    }

    /**
     * Updates the shared state words in place. Neither byte array is read or
     * written.
     */
    @Override
    public final void permute(byte[] input, byte[] output) {
        // These three steps compute w91 = w28 ^ ((w95 ^ w91) & ~w121). For one lane with w95=1,
        // w91=0, w121=0 and w28=1: 1 & 1 = 1, then 1 ^ 1 = 0. The incoming w95 and w28 must be
        // read here, because both are reused as scratch a few steps below.
        this.state.w91 = this.state.w95 ^ this.state.w91;
        this.state.w91 = this.state.w91 & ~this.state.w121;
        this.state.w91 = this.state.w28 ^ this.state.w91;
        // Same shape as above. w66 becomes w177 ^ (w123 & ~(w91 ^ w66)), using the w91 just
        // computed. The incoming w123 and w177 are consumed here, and both are overwritten as
        // scratch shortly after.
        this.state.w66 = this.state.w91 ^ this.state.w66;
        this.state.w66 = this.state.w123 & ~this.state.w66;
        this.state.w66 = this.state.w177 ^ this.state.w66;
        // w46 now carries this opening result folded into its old value. Most of the early masks
        // are built from this w46 together with w164 and w38, until w46 itself is recomputed much
        // further down.
        this.state.w46 = this.state.w66 ^ this.state.w46;
        // w66 is overwritten with w46 & ~w164, so the value built in the two steps above survives
        // only through w46.
        this.state.w66 = this.state.w46 & ~this.state.w164;
        this.state.w177 = this.state.w38 & this.state.w66;
        this.state.w123 = this.state.w38 & ~this.state.w46;
        this.state.w91 = this.state.w38 & this.state.w46;
        // w28 = w46 & w164, and w95 = w164 & ~w28, which equals w164 & ~w46. For w46=1, w164=1
        // this gives w28=1 and w95=0. For w46=0, w164=1 it gives w28=0 and w95=1.
        this.state.w28 = this.state.w46 & this.state.w164;
        this.state.w95 = this.state.w164 & ~this.state.w28;
        this.state.w131 = this.state.w28 ^ this.state.w131;
        // With w91 = w38 & w46 and w28 = w46 & w164, this XOR gives w91 = w46 & (w38 ^ w164). w33
        // keeps the AND of that with w76 before w91 is widened by an OR with w76.
        this.state.w91 = this.state.w28 ^ this.state.w91;
        this.state.w33 = this.state.w76 & this.state.w91;
        this.state.w91 = this.state.w91 | this.state.w76;
        // w185 = (w46 ^ (w38 & w28)) | w76. Because w28 is w46 & w164 here, the inner AND is w38 &
        // w46 & w164.
        this.state.w185 = this.state.w38 & this.state.w28;
        this.state.w185 = this.state.w46 ^ this.state.w185;
        this.state.w185 = this.state.w185 | this.state.w76;
        this.state.w173 = this.state.w28 ^ this.state.w173;
        this.state.w74 = this.state.w76 & this.state.w173;
        this.state.w74 = this.state.w131 ^ this.state.w74;
        this.state.w85 = this.state.w173 | this.state.w76;
        this.state.w85 = this.state.w131 ^ this.state.w85;
        this.state.w58 = this.state.w46 ^ this.state.w58;
        this.state.w58 = this.state.w76 & this.state.w58;
        this.state.w58 = this.state.w173 ^ this.state.w58;
        // Clearing with ~w30, here and in the similar steps below, makes lanes where w30 is 1
        // contribute 0. w30 keeps its incoming value until its own XOR update much later, so every
        // such mask in this part uses the old w30.
        this.state.w58 = this.state.w58 & ~this.state.w30;
        this.state.w173 = this.state.w46 | this.state.w164;
        this.state.w131 = this.state.w38 & ~this.state.w173;
        this.state.w131 = this.state.w164 ^ this.state.w131;
        this.state.w131 = this.state.w76 & this.state.w131;
        this.state.w187 = this.state.w38 & this.state.w173;
        this.state.w187 = this.state.w95 ^ this.state.w187;
        this.state.w94 = this.state.w76 | this.state.w187;
        this.state.w94 = this.state.w119 ^ this.state.w94;
        this.state.w131 = this.state.w187 ^ this.state.w131;
        this.state.w131 = this.state.w131 & ~this.state.w30;
        this.state.w187 = this.state.w38 & this.state.w173;
        // w173 is narrowed in place from w46 | w164 to w46 & ~w164. The steps just above must read
        // the wider form before this point.
        this.state.w173 = this.state.w173 & ~this.state.w164;
        this.state.w187 = this.state.w173 ^ this.state.w187;
        this.state.w187 = this.state.w76 | this.state.w187;
        this.state.w119 = this.state.w38 & ~this.state.w173;
        this.state.w119 = this.state.w66 ^ this.state.w119;
        this.state.w119 = this.state.w119 & ~this.state.w76;
        this.state.w99 = this.state.w164 & ~this.state.w46;
        this.state.w6 = this.state.w99 ^ this.state.w6;
        this.state.w73 = this.state.w6 & ~this.state.w76;
        this.state.w73 = this.state.w123 ^ this.state.w73;
        this.state.w73 = this.state.w30 | this.state.w73;
        this.state.w73 = this.state.w94 ^ this.state.w73;
        // w94 is rebuilt here only after its earlier value, w119 ^ (w76 | w187), was folded into
        // w73 one step above. Moving this step higher would feed the new w94 into w73.
        this.state.w94 = this.state.w6 & ~this.state.w76;
        this.state.w94 = this.state.w46 ^ this.state.w94;
        this.state.w94 = this.state.w30 | this.state.w94;
        this.state.w123 = this.state.w38 & this.state.w99;
        this.state.w123 = this.state.w173 ^ this.state.w123;
        this.state.w119 = this.state.w123 ^ this.state.w119;
        this.state.w119 = this.state.w30 | this.state.w119;
        // w173 changes meaning again, to w46 ^ w164. It feeds w177, then w185 and then w58 through
        // the following XOR chain.
        this.state.w173 = this.state.w46 ^ this.state.w164;
        this.state.w177 = this.state.w173 ^ this.state.w177;
        this.state.w185 = this.state.w177 ^ this.state.w185;
        this.state.w58 = this.state.w185 ^ this.state.w58;
        this.state.w185 = this.state.w38 & ~this.state.w173;
        this.state.w185 = this.state.w95 ^ this.state.w185;
        this.state.w187 = this.state.w185 ^ this.state.w187;
        this.state.w119 = this.state.w187 ^ this.state.w119;
        this.state.w187 = this.state.w38 & ~this.state.w173;
        this.state.w187 = this.state.w66 ^ this.state.w187;
        this.state.w187 = this.state.w76 & this.state.w187;
        this.state.w187 = this.state.w6 ^ this.state.w187;
        this.state.w187 = this.state.w187 & ~this.state.w30;
        this.state.w187 = this.state.w74 ^ this.state.w187;
        // w187 is gated by w54 with AND-NOT, so a lane ends up set only where w54 is 1 and the
        // accumulated term is 0. w54 still holds its incoming value here, and it is used as a
        // plain AND mask a few steps later.
        this.state.w187 = this.state.w54 & ~this.state.w187;
        this.state.w74 = this.state.w38 & this.state.w173;
        this.state.w74 = this.state.w66 ^ this.state.w74;
        this.state.w74 = this.state.w74 & ~this.state.w76;
        this.state.w74 = this.state.w28 ^ this.state.w74;
        this.state.w74 = this.state.w74 & ~this.state.w30;
        this.state.w74 = this.state.w85 ^ this.state.w74;
        this.state.w74 = this.state.w74 & this.state.w54;
        this.state.w74 = this.state.w119 ^ this.state.w74;
        // This is the first of two updates to w129. The groups that follow use this intermediate
        // w129 as a lane selector, and near the end another XOR and a NOT finish it.
        this.state.w129 = this.state.w74 ^ this.state.w129;
        // Each of the next groups has the shape x = a ^ (w129 & b), or the same with ~b, and is
        // then gated by w161. So per lane, w129 and w161 choose which incoming word passes
        // through. w161 is read in its incoming form and is not changed until its own update much
        // later.
        this.state.w143 = this.state.w143 & this.state.w129;
        this.state.w143 = this.state.w52 ^ this.state.w143;
        this.state.w52 = this.state.w129 & this.state.w126;
        this.state.w52 = this.state.w90 ^ this.state.w52;
        this.state.w49 = this.state.w129 & this.state.w49;
        this.state.w49 = this.state.w8 ^ this.state.w49;
        this.state.w49 = this.state.w161 & this.state.w49;
        this.state.w60 = this.state.w129 | this.state.w60;
        this.state.w60 = this.state.w126 ^ this.state.w60;
        this.state.w49 = this.state.w60 ^ this.state.w49;
        // w49 = ((w60 | w129) ^ w126) ^ (w161 & (w8 ^ (w129 & w49))) ^ w38. w38 still holds its
        // incoming value here and is overwritten as scratch only further down, so this XOR must
        // stay above that point.
        this.state.w49 = this.state.w49 ^ this.state.w38;
        // From the new w49 and w64 these steps build a full set of two-input masks: w60 = w49 &
        // w64, w126 = w64 & ~w49, w8 = w49 & ~w64, w74 = w49 ^ w64, w119 = w49 | w64 and w85 = w64
        // & ~w49. For a lane with w49=1, w64=0, w8, w74 and w119 are 1 and the rest are 0.
        this.state.w60 = this.state.w49 & this.state.w64;
        this.state.w126 = this.state.w64 & ~this.state.w60;
        this.state.w8 = this.state.w49 & ~this.state.w64;
        this.state.w90 = this.state.w14 & this.state.w49;
        this.state.w74 = this.state.w49 ^ this.state.w64;
        this.state.w119 = this.state.w64 | this.state.w49;
        this.state.w85 = this.state.w64 & ~this.state.w49;
        // w128 = w143 ^ (w161 & ~(w3 ^ (w129 & ~w128))), using the w143 formed just above. The sum
        // is then folded into w24, whose updated value drives the masks that follow.
        this.state.w128 = this.state.w129 & ~this.state.w128;
        this.state.w128 = this.state.w3 ^ this.state.w128;
        this.state.w128 = this.state.w161 & ~this.state.w128;
        this.state.w128 = this.state.w143 ^ this.state.w128;
        this.state.w24 = this.state.w128 ^ this.state.w24;
        // (w24 | w86) ^ w86 equals w24 & ~w86, which is then cleared where w44 is 1. A lane with
        // w24=1, w86=0, w44=0 gives 1. With w86=1 the same lane gives 0.
        this.state.w128 = this.state.w24 | this.state.w86;
        this.state.w128 = this.state.w86 ^ this.state.w128;
        this.state.w128 = this.state.w128 & ~this.state.w44;
        // The complement is stored in a separate word that nothing later in this method reads, so
        // it only matters to whatever reads the state afterwards. The earlier w143 was already
        // consumed above.
        this.state.w143 = ~this.state.w24;
        this.state.w3 = this.state.w86 & ~this.state.w24;
        this.state.w3 = this.state.w44 | this.state.w3;
        this.state.w66 = this.state.w86 ^ this.state.w24;
        this.state.w6 = this.state.w66 & this.state.w44;
        this.state.w185 = this.state.w24 | this.state.w86;
        // Same gated pattern, this time feeding w93. Afterwards w150 and w65 are both set to w93 &
        // ~w122, so each holds the same mask.
        this.state.w150 = this.state.w150 & this.state.w129;
        this.state.w150 = this.state.w168 ^ this.state.w150;
        this.state.w150 = this.state.w161 & ~this.state.w150;
        this.state.w65 = this.state.w129 & ~this.state.w65;
        this.state.w65 = this.state.w17 ^ this.state.w65;
        this.state.w150 = this.state.w65 ^ this.state.w150;
        this.state.w93 = this.state.w150 ^ this.state.w93;
        this.state.w150 = this.state.w93 & ~this.state.w122;
        this.state.w65 = this.state.w93 & ~this.state.w122;
        // This group reads the w52 produced by the w129 step above. w52 is replaced by ~w42 right
        // after, so the two must stay in this order.
        this.state.w146 = this.state.w146 & this.state.w129;
        this.state.w146 = this.state.w165 ^ this.state.w146;
        this.state.w146 = this.state.w161 & ~this.state.w146;
        this.state.w146 = this.state.w52 ^ this.state.w146;
        this.state.w42 = this.state.w146 ^ this.state.w42;
        this.state.w146 = this.state.w124 & ~this.state.w42;
        this.state.w52 = ~this.state.w42;
        // w165 = w123 ^ ((w164 ^ (w38 & ~w173)) | w76). It is folded through w131 and w187 into
        // w121. The updated w121 then becomes the main lane selector for the long run of steps
        // that follows.
        this.state.w165 = this.state.w38 & ~this.state.w173;
        this.state.w165 = this.state.w164 ^ this.state.w165;
        this.state.w165 = this.state.w165 | this.state.w76;
        this.state.w165 = this.state.w123 ^ this.state.w165;
        this.state.w131 = this.state.w165 ^ this.state.w131;
        this.state.w187 = this.state.w131 ^ this.state.w187;
        this.state.w121 = this.state.w187 ^ this.state.w121;
        // The incoming w179 is read here before w179 is reused as scratch in the next group.
        // Swapping the two would feed the scratch value into w183.
        this.state.w183 = this.state.w183 & ~this.state.w121;
        this.state.w183 = this.state.w179 ^ this.state.w183;
        // w179 becomes (w0 ^ (w97 & ~(w125 ^ (w121 | w88)))) | w83. w88 is still its incoming
        // value here and is XOR-updated with w121 only further down.
        this.state.w179 = this.state.w121 | this.state.w88;
        this.state.w179 = this.state.w125 ^ this.state.w179;
        this.state.w179 = this.state.w97 & ~this.state.w179;
        this.state.w179 = this.state.w0 ^ this.state.w179;
        this.state.w179 = this.state.w179 | this.state.w83;
        this.state.w96 = this.state.w96 & ~this.state.w121;
        this.state.w96 = this.state.w138 ^ this.state.w96;
        this.state.w96 = this.state.w97 & ~this.state.w96;
        this.state.w142 = this.state.w121 & ~this.state.w142;
        this.state.w142 = this.state.w163 ^ this.state.w142;
        this.state.w138 = this.state.w88 & ~this.state.w121;
        this.state.w138 = this.state.w163 ^ this.state.w138;
        this.state.w92 = this.state.w121 | this.state.w92;
        this.state.w92 = this.state.w180 ^ this.state.w92;
        this.state.w92 = this.state.w97 & ~this.state.w92;
        this.state.w92 = this.state.w142 ^ this.state.w92;
        this.state.w48 = this.state.w121 | this.state.w48;
        this.state.w48 = this.state.w43 ^ this.state.w48;
        this.state.w48 = this.state.w48 & this.state.w97;
        this.state.w48 = this.state.w138 ^ this.state.w48;
        this.state.w48 = this.state.w48 | this.state.w83;
        this.state.w48 = this.state.w92 ^ this.state.w48;
        // w132 takes the sum built from the w121-selected terms. The following steps combine it
        // with the w49/w64 masks and w14 to produce a family of intermediates that are later gated
        // by w22.
        this.state.w132 = this.state.w48 ^ this.state.w132;
        this.state.w48 = this.state.w132 & ~this.state.w49;
        this.state.w48 = this.state.w85 ^ this.state.w48;
        this.state.w48 = this.state.w14 & this.state.w48;
        this.state.w92 = this.state.w132 & ~this.state.w49;
        this.state.w92 = this.state.w49 ^ this.state.w92;
        this.state.w48 = this.state.w92 ^ this.state.w48;
        this.state.w138 = this.state.w132 & this.state.w60;
        this.state.w138 = this.state.w74 ^ this.state.w138;
        this.state.w90 = this.state.w138 ^ this.state.w90;
        this.state.w43 = this.state.w132 & ~this.state.w60;
        this.state.w142 = this.state.w43 & ~this.state.w14;
        this.state.w142 = this.state.w138 ^ this.state.w142;
        this.state.w43 = this.state.w14 | this.state.w43;
        this.state.w43 = this.state.w92 ^ this.state.w43;
        this.state.w92 = this.state.w132 & ~this.state.w119;
        this.state.w92 = this.state.w119 ^ this.state.w92;
        this.state.w92 = this.state.w92 | this.state.w14;
        this.state.w138 = this.state.w132 & this.state.w119;
        this.state.w138 = this.state.w8 ^ this.state.w138;
        this.state.w180 = this.state.w132 & this.state.w49;
        this.state.w180 = this.state.w74 ^ this.state.w180;
        // w64 ^ (w132 & ~w64) equals w64 | w132. w163 then XORs in w132 & ~w64 & ~w14. For w132=1,
        // w64=0, w14=0 this gives w74=1 and w163 = 1 ^ 1 = 0.
        this.state.w74 = this.state.w132 & ~this.state.w64;
        this.state.w74 = this.state.w64 ^ this.state.w74;
        this.state.w163 = this.state.w132 & ~this.state.w64;
        this.state.w163 = this.state.w163 & ~this.state.w14;
        this.state.w163 = this.state.w74 ^ this.state.w163;
        this.state.w74 = this.state.w132 & this.state.w60;
        this.state.w0 = this.state.w132 & this.state.w85;
        this.state.w0 = this.state.w64 ^ this.state.w0;
        this.state.w125 = this.state.w132 & ~this.state.w60;
        this.state.w125 = this.state.w85 ^ this.state.w125;
        this.state.w187 = this.state.w132 & this.state.w8;
        this.state.w131 = this.state.w132 & this.state.w64;
        this.state.w131 = this.state.w8 ^ this.state.w131;
        this.state.w131 = this.state.w131 & ~this.state.w14;
        this.state.w131 = this.state.w180 ^ this.state.w131;
        // w180 becomes the three-way XOR w49 ^ w132 ^ w14. Its earlier value was already folded
        // into w131 one step above.
        this.state.w180 = this.state.w49 ^ this.state.w132;
        this.state.w180 = this.state.w180 ^ this.state.w14;
        this.state.w126 = this.state.w126 ^ this.state.w132;
        this.state.w126 = this.state.w14 & ~this.state.w126;
        this.state.w126 = this.state.w74 ^ this.state.w126;
        this.state.w119 = this.state.w132 & ~this.state.w119;
        this.state.w119 = this.state.w14 | this.state.w119;
        this.state.w119 = this.state.w0 ^ this.state.w119;
        this.state.w60 = this.state.w132 & this.state.w60;
        this.state.w60 = this.state.w64 ^ this.state.w60;
        this.state.w60 = this.state.w14 & this.state.w60;
        this.state.w60 = this.state.w74 ^ this.state.w60;
        // w88 is XOR-updated with w121 and immediately folded into w96. The next step reuses w88
        // as scratch, so w96 is the only place this sum survives.
        this.state.w88 = this.state.w88 ^ this.state.w121;
        this.state.w96 = this.state.w88 ^ this.state.w96;
        this.state.w88 = this.state.w121 | this.state.w181;
        this.state.w88 = this.state.w18 ^ this.state.w88;
        this.state.w141 = this.state.w88 ^ this.state.w141;
        this.state.w141 = this.state.w141 & ~this.state.w83;
        this.state.w88 = this.state.w182 & ~this.state.w121;
        this.state.w88 = this.state.w184 ^ this.state.w88;
        // w164 gets its XOR update here, and its complement is kept in w88, which this method does
        // not read again. From this point, reads of w164 use the updated value rather than the one
        // read in the opening steps.
        this.state.w164 = this.state.w88 ^ this.state.w164;
        this.state.w88 = ~this.state.w164;
        this.state.w18 = this.state.w87 & this.state.w121;
        this.state.w18 = this.state.w57 ^ this.state.w18;
        this.state.w34 = this.state.w18 ^ this.state.w34;
        // The updated w34 is paired with w124 into masks: w18 = w34 & ~w124, w0 = w124 & ~w34, w8
        // = w34 & w124, w165 = w124 & ~w34, w123 = w34 ^ w124, w95 = w34 | w124 and w177 = w34 &
        // ~w124. For w34=1, w124=1, only w8 and w95 are set among these.
        this.state.w18 = this.state.w34 & ~this.state.w124;
        this.state.w0 = this.state.w124 & ~this.state.w34;
        this.state.w8 = this.state.w34 & this.state.w124;
        this.state.w165 = this.state.w124 & ~this.state.w8;
        this.state.w123 = this.state.w34 ^ this.state.w124;
        this.state.w17 = this.state.w123 & this.state.w42;
        this.state.w168 = ~this.state.w34;
        this.state.w95 = this.state.w34 | this.state.w124;
        this.state.w177 = this.state.w95 & ~this.state.w124;
        this.state.w157 = this.state.w121 | this.state.w157;
        this.state.w157 = this.state.w114 ^ this.state.w157;
        this.state.w157 = this.state.w157 & this.state.w97;
        this.state.w182 = this.state.w121 & ~this.state.w182;
        this.state.w182 = this.state.w184 ^ this.state.w182;
        // w108 is updated and then combined with w122 and with the w93 updated above: w182 = w108
        // & w122 and w184 = w108 & ~w93.
        this.state.w108 = this.state.w182 ^ this.state.w108;
        this.state.w182 = this.state.w108 & this.state.w122;
        this.state.w184 = this.state.w108 & ~this.state.w93;
        this.state.w166 = this.state.w121 | this.state.w166;
        this.state.w166 = this.state.w162 ^ this.state.w166;
        // Two sums chain here. w144 takes the w121-selected term, w141 adds w144, and the total
        // lands in w20, which later pairs with w12 and w140.
        this.state.w144 = this.state.w166 ^ this.state.w144;
        this.state.w141 = this.state.w144 ^ this.state.w141;
        this.state.w20 = this.state.w141 ^ this.state.w20;
        this.state.w19 = this.state.w19 & this.state.w121;
        this.state.w19 = this.state.w181 ^ this.state.w19;
        this.state.w19 = this.state.w97 & ~this.state.w19;
        this.state.w19 = this.state.w183 ^ this.state.w19;
        this.state.w19 = this.state.w19 & ~this.state.w83;
        this.state.w19 = this.state.w96 ^ this.state.w19;
        // w135 is updated, and w19 = w135 & w24 uses the w24 updated earlier. Both words drive the
        // long block that follows the w2 update.
        this.state.w135 = this.state.w19 ^ this.state.w135;
        this.state.w19 = this.state.w135 & this.state.w24;
        this.state.w162 = this.state.w162 & ~this.state.w121;
        this.state.w162 = this.state.w70 ^ this.state.w162;
        this.state.w157 = this.state.w162 ^ this.state.w157;
        this.state.w179 = this.state.w157 ^ this.state.w179;
        // w179 ends as this sum XOR w46, where w46 is still the value formed in the opening steps.
        // w46 is recomputed just below, so this XOR must stay above it.
        this.state.w179 = this.state.w179 ^ this.state.w46;
        // w157 = w179 | w44 and w162 = w179 & w44 are taken from the finished w179. w70 keeps its
        // complement, which this method never reads again.
        this.state.w157 = this.state.w179 | this.state.w44;
        this.state.w162 = this.state.w179 & this.state.w44;
        this.state.w70 = ~this.state.w179;
        this.state.w87 = this.state.w121 | this.state.w87;
        this.state.w87 = this.state.w57 ^ this.state.w87;
        this.state.w149 = this.state.w87 ^ this.state.w149;
        this.state.w87 = ~this.state.w149;
        this.state.w173 = this.state.w38 & this.state.w173;
        this.state.w173 = this.state.w99 ^ this.state.w173;
        this.state.w173 = this.state.w76 & this.state.w173;
        // w46 is recomputed as w28 ^ (w38 & ~w46), so from here any read of w46 sees this new
        // value.
        this.state.w46 = this.state.w38 & ~this.state.w46;
        this.state.w46 = this.state.w28 ^ this.state.w46;
        this.state.w173 = this.state.w46 ^ this.state.w173;
        this.state.w173 = this.state.w30 | this.state.w173;
        this.state.w33 = this.state.w46 ^ this.state.w33;
        this.state.w173 = this.state.w33 ^ this.state.w173;
        this.state.w173 = this.state.w54 & ~this.state.w173;
        this.state.w173 = this.state.w58 ^ this.state.w173;
        // w9 is updated with the sum gated by w54. The updated w9, together with w89, w112, w115,
        // w134 and w63, feeds the block that ends in w26.
        this.state.w9 = this.state.w173 ^ this.state.w9;
        // w173 = w9 | w89, then w58 = w9 ^ (w115 | w173). For a lane with w9=0, w89=1, w115=0,
        // this gives w173=1 and w58 = 0 ^ 1 = 1.
        this.state.w173 = this.state.w9 | this.state.w89;
        this.state.w58 = this.state.w115 | this.state.w173;
        this.state.w58 = this.state.w9 ^ this.state.w58;
        this.state.w33 = this.state.w173 & this.state.w112;
        this.state.w173 = this.state.w112 & ~this.state.w173;
        this.state.w173 = this.state.w58 ^ this.state.w173;
        // w58 becomes w89 & ~w9, and w28 = w89 & ~w58 simplifies to w89 & w9. For w9=1, w89=1 this
        // gives w28=1 and w58=0.
        this.state.w58 = this.state.w89 & ~this.state.w9;
        this.state.w28 = this.state.w89 & ~this.state.w58;
        this.state.w133 = this.state.w58 ^ this.state.w133;
        this.state.w133 = this.state.w133 & ~this.state.w112;
        this.state.w133 = this.state.w158 ^ this.state.w133;
        this.state.w118 = this.state.w58 ^ this.state.w118;
        // w38 is overwritten with w9 & ~w89, so its incoming value has no reader from here on.
        // Every step that needs the incoming w38 lies above.
        this.state.w38 = this.state.w9 & ~this.state.w89;
        // This is the first overwrite of w76. All uses of its incoming value are above this point.
        this.state.w76 = this.state.w112 & ~this.state.w38;
        this.state.w76 = this.state.w118 ^ this.state.w76;
        this.state.w35 = this.state.w76 ^ this.state.w35;
        this.state.w153 = this.state.w38 ^ this.state.w153;
        this.state.w153 = this.state.w112 & ~this.state.w153;
        this.state.w153 = this.state.w28 ^ this.state.w153;
        this.state.w153 = this.state.w134 & ~this.state.w153;
        this.state.w28 = this.state.w89 | this.state.w38;
        this.state.w76 = this.state.w9 ^ this.state.w89;
        this.state.w118 = this.state.w76 & ~this.state.w115;
        this.state.w118 = this.state.w76 ^ this.state.w118;
        this.state.w118 = this.state.w118 & this.state.w112;
        this.state.w118 = this.state.w158 ^ this.state.w118;
        this.state.w118 = this.state.w134 & ~this.state.w118;
        this.state.w118 = this.state.w173 ^ this.state.w118;
        // OR with w63 forces to 1 every lane where w63 is 1. w63 also enters the neighbouring
        // terms by AND and AND-NOT, so it selects per lane how the w134-gated terms reach w26.
        this.state.w118 = this.state.w63 | this.state.w118;
        this.state.w109 = this.state.w76 ^ this.state.w109;
        this.state.w173 = this.state.w109 & ~this.state.w112;
        this.state.w173 = this.state.w109 ^ this.state.w173;
        this.state.w158 = this.state.w109 & this.state.w112;
        this.state.w109 = this.state.w112 & ~this.state.w109;
        this.state.w109 = this.state.w58 ^ this.state.w109;
        this.state.w58 = this.state.w115 | this.state.w76;
        this.state.w58 = this.state.w38 ^ this.state.w58;
        this.state.w58 = this.state.w112 & ~this.state.w58;
        this.state.w38 = this.state.w76 ^ this.state.w115;
        this.state.w33 = this.state.w38 ^ this.state.w33;
        this.state.w153 = this.state.w33 ^ this.state.w153;
        this.state.w118 = this.state.w153 ^ this.state.w118;
        // w26 is updated with the sum from the w9 block. It then combines with w135, w34, w124 and
        // w42 into the many masks that follow, most of which are later gated by w4.
        this.state.w26 = this.state.w118 ^ this.state.w26;
        this.state.w118 = this.state.w135 & ~this.state.w26;
        this.state.w33 = this.state.w26 & this.state.w95;
        this.state.w38 = this.state.w26 & this.state.w18;
        this.state.w38 = this.state.w177 ^ this.state.w38;
        this.state.w99 = this.state.w26 & this.state.w34;
        this.state.w99 = this.state.w123 ^ this.state.w99;
        this.state.w99 = this.state.w99 & this.state.w42;
        this.state.w57 = this.state.w26 ^ this.state.w135;
        this.state.w96 = this.state.w26 & this.state.w124;
        this.state.w96 = this.state.w34 ^ this.state.w96;
        this.state.w183 = this.state.w96 & ~this.state.w42;
        this.state.w181 = this.state.w26 & ~this.state.w34;
        this.state.w181 = this.state.w18 ^ this.state.w181;
        this.state.w181 = this.state.w181 & ~this.state.w42;
        this.state.w177 = this.state.w26 & ~this.state.w177;
        this.state.w177 = this.state.w0 ^ this.state.w177;
        this.state.w177 = this.state.w177 & ~this.state.w42;
        this.state.w18 = this.state.w26 & ~this.state.w8;
        this.state.w18 = this.state.w95 ^ this.state.w18;
        this.state.w141 = this.state.w26 & this.state.w124;
        this.state.w183 = this.state.w141 ^ this.state.w183;
        this.state.w141 = this.state.w26 & ~this.state.w165;
        this.state.w141 = this.state.w123 ^ this.state.w141;
        this.state.w144 = this.state.w42 | this.state.w141;
        this.state.w166 = this.state.w26 & ~this.state.w34;
        this.state.w166 = this.state.w124 ^ this.state.w166;
        // w114 and w166 are both set to w42 | w166 here. They diverge in later steps as w114 adds
        // w33 and w166 adds w96.
        this.state.w114 = this.state.w42 | this.state.w166;
        this.state.w166 = this.state.w42 | this.state.w166;
        this.state.w0 = this.state.w26 & this.state.w0;
        this.state.w0 = this.state.w42 | this.state.w0;
        // Masks from w26 and w135: w175 = w26 & w135, w71 = w135 & ~w26, w127 = w26 | w135, and
        // both w101 and w139 = w26 & ~w135. For w26=1, w135=0, w127, w101 and w139 are 1 while
        // w175 and w71 are 0.
        this.state.w175 = this.state.w26 & this.state.w135;
        this.state.w71 = this.state.w135 & ~this.state.w175;
        this.state.w104 = this.state.w105 & this.state.w175;
        this.state.w127 = this.state.w26 | this.state.w135;
        this.state.w101 = this.state.w127 & ~this.state.w135;
        this.state.w139 = this.state.w26 & ~this.state.w135;
        this.state.w147 = this.state.w105 & this.state.w139;
        this.state.w154 = this.state.w105 & this.state.w139;
        this.state.w156 = this.state.w26 & ~this.state.w165;
        this.state.w156 = this.state.w95 ^ this.state.w156;
        this.state.w0 = this.state.w156 ^ this.state.w0;
        this.state.w144 = this.state.w156 ^ this.state.w144;
        this.state.w156 = this.state.w26 & ~this.state.w95;
        this.state.w156 = this.state.w95 ^ this.state.w156;
        this.state.w156 = this.state.w42 | this.state.w156;
        this.state.w156 = this.state.w33 ^ this.state.w156;
        this.state.w33 = this.state.w26 & ~this.state.w165;
        this.state.w72 = this.state.w42 | this.state.w33;
        this.state.w72 = this.state.w141 ^ this.state.w72;
        this.state.w114 = this.state.w33 ^ this.state.w114;
        this.state.w33 = this.state.w26 & ~this.state.w123;
        this.state.w141 = this.state.w33 & ~this.state.w42;
        this.state.w141 = this.state.w18 ^ this.state.w141;
        this.state.w17 = this.state.w33 ^ this.state.w17;
        this.state.w33 = this.state.w26 & ~this.state.w124;
        this.state.w33 = this.state.w124 ^ this.state.w33;
        this.state.w33 = this.state.w33 & ~this.state.w42;
        this.state.w33 = this.state.w96 ^ this.state.w33;
        this.state.w96 = this.state.w26 & ~this.state.w34;
        this.state.w96 = this.state.w123 ^ this.state.w96;
        this.state.w166 = this.state.w96 ^ this.state.w166;
        // w42 is replaced by w38 ^ (w96 & ~w42). Every step above that needs the updated w42 has
        // already read it, and w52 already holds its complement.
        this.state.w42 = this.state.w96 & ~this.state.w42;
        this.state.w42 = this.state.w38 ^ this.state.w42;
        this.state.w177 = this.state.w96 ^ this.state.w177;
        this.state.w95 = this.state.w26 & this.state.w95;
        this.state.w95 = this.state.w8 ^ this.state.w95;
        this.state.w146 = this.state.w95 ^ this.state.w146;
        // From here the code returns to the w9, w89, w112 and w115 words to build the term that
        // updates w30.
        this.state.w95 = this.state.w9 & ~this.state.w115;
        this.state.w8 = this.state.w95 & this.state.w112;
        this.state.w8 = this.state.w134 & this.state.w8;
        this.state.w8 = this.state.w173 ^ this.state.w8;
        this.state.w8 = this.state.w63 | this.state.w8;
        this.state.w173 = this.state.w9 & this.state.w89;
        this.state.w36 = this.state.w173 ^ this.state.w36;
        this.state.w36 = this.state.w36 & this.state.w112;
        this.state.w173 = this.state.w9 & ~this.state.w115;
        this.state.w173 = this.state.w76 ^ this.state.w173;
        this.state.w58 = this.state.w173 ^ this.state.w58;
        this.state.w58 = this.state.w134 & ~this.state.w58;
        this.state.w58 = this.state.w109 ^ this.state.w58;
        this.state.w58 = this.state.w63 & this.state.w58;
        this.state.w58 = this.state.w153 ^ this.state.w58;
        // w30 takes its XOR update. Every earlier mask using w30 saw the incoming value, and the
        // masks below use this one.
        this.state.w30 = this.state.w58 ^ this.state.w30;
        // Two-input masks of w44 and w30: w58 = w44 ^ w30, w153 = w44 & w30, w109 = w44 & ~w30,
        // w76 = w30 & ~w44, w96 = w30 & w44 and w18 = w44 | w30, while w173 becomes (w30 | w44) &
        // ~w179. For w44=0, w30=1, w58, w76 and w18 are set and w153, w109 and w96 are clear.
        this.state.w58 = this.state.w44 ^ this.state.w30;
        this.state.w153 = this.state.w44 & this.state.w30;
        this.state.w109 = this.state.w44 & ~this.state.w30;
        this.state.w173 = this.state.w30 | this.state.w109;
        this.state.w173 = this.state.w173 & ~this.state.w179;
        this.state.w76 = this.state.w30 & ~this.state.w44;
        this.state.w96 = this.state.w30 & ~this.state.w76;
        this.state.w38 = this.state.w96 & ~this.state.w179;
        this.state.w123 = this.state.w179 | this.state.w96;
        this.state.w18 = this.state.w44 | this.state.w30;
        this.state.w111 = ~this.state.w30;
        this.state.w69 = this.state.w115 | this.state.w9;
        this.state.w69 = this.state.w28 ^ this.state.w69;
        this.state.w28 = this.state.w112 | this.state.w69;
        this.state.w28 = this.state.w95 ^ this.state.w28;
        this.state.w28 = this.state.w134 & this.state.w28;
        this.state.w28 = this.state.w133 ^ this.state.w28;
        this.state.w8 = this.state.w28 ^ this.state.w8;
        // w40 is updated and its complement stored in w8, which this method does not read again.
        // The updated w40 serves below as an OR and AND-NOT selector in the w2 block.
        this.state.w40 = this.state.w8 ^ this.state.w40;
        this.state.w8 = ~this.state.w40;
        this.state.w36 = this.state.w69 ^ this.state.w36;
        this.state.w36 = this.state.w134 & this.state.w36;
        this.state.w158 = this.state.w69 ^ this.state.w158;
        this.state.w36 = this.state.w158 ^ this.state.w36;
        this.state.w36 = this.state.w36 & ~this.state.w63;
        // The w36 sum takes in w35 before w35 is reused just below, and the result then goes into
        // w12.
        this.state.w36 = this.state.w35 ^ this.state.w36;
        this.state.w12 = this.state.w36 ^ this.state.w12;
        // Masks of w12 and w20: w36 = w20 & ~w12, w158 = w12 ^ w20, w69 = w12 & ~w20, w28 = w12 |
        // w20 and w95 = w20 & w12. For w12=1, w20=0, w158, w69 and w28 are set while w36 and w95
        // are clear.
        this.state.w36 = this.state.w20 & ~this.state.w12;
        this.state.w35 = this.state.w36 & ~this.state.w122;
        this.state.w158 = this.state.w12 ^ this.state.w20;
        this.state.w69 = this.state.w12 & ~this.state.w20;
        this.state.w28 = this.state.w69 | this.state.w20;
        this.state.w133 = ~this.state.w12;
        this.state.w95 = this.state.w20 & this.state.w12;
        this.state.w91 = this.state.w46 ^ this.state.w91;
        this.state.w94 = this.state.w91 ^ this.state.w94;
        this.state.w94 = this.state.w54 & this.state.w94;
        this.state.w94 = this.state.w73 ^ this.state.w94;
        // w61 is updated and becomes the selector for the next long stretch. It keeps this value
        // until it is reused as scratch near the end, and the w157 result reads it before that
        // happens.
        this.state.w61 = this.state.w94 ^ this.state.w61;
        this.state.w94 = this.state.w61 & ~this.state.w100;
        this.state.w94 = this.state.w136 ^ this.state.w94;
        this.state.w73 = this.state.w61 & ~this.state.w39;
        this.state.w73 = this.state.w1 ^ this.state.w73;
        this.state.w73 = this.state.w73 & ~this.state.w15;
        this.state.w73 = this.state.w81 ^ this.state.w73;
        this.state.w91 = this.state.w61 & ~this.state.w39;
        this.state.w91 = this.state.w39 ^ this.state.w91;
        this.state.w91 = this.state.w31 | this.state.w91;
        this.state.w46 = this.state.w61 & this.state.w136;
        this.state.w46 = this.state.w39 ^ this.state.w46;
        this.state.w98 = this.state.w61 & this.state.w171;
        this.state.w98 = this.state.w155 ^ this.state.w98;
        this.state.w113 = this.state.w98 ^ this.state.w113;
        this.state.w98 = this.state.w61 & ~this.state.w136;
        this.state.w98 = this.state.w1 ^ this.state.w98;
        this.state.w68 = this.state.w61 & this.state.w171;
        this.state.w91 = this.state.w68 ^ this.state.w91;
        this.state.w91 = this.state.w23 & this.state.w91;
        this.state.w68 = this.state.w61 & ~this.state.w186;
        this.state.w68 = this.state.w15 | this.state.w68;
        this.state.w68 = this.state.w46 ^ this.state.w68;
        this.state.w46 = this.state.w61 & ~this.state.w100;
        this.state.w46 = this.state.w155 ^ this.state.w46;
        this.state.w13 = this.state.w61 & this.state.w171;
        this.state.w13 = this.state.w100 ^ this.state.w13;
        this.state.w13 = this.state.w31 | this.state.w13;
        this.state.w151 = this.state.w61 & ~this.state.w151;
        this.state.w151 = this.state.w130 ^ this.state.w151;
        // w159 is updated and combined with w86 and w24 into terms that are later gated by w32.
        this.state.w159 = this.state.w151 ^ this.state.w159;
        this.state.w151 = this.state.w159 & this.state.w86;
        this.state.w151 = this.state.w151 & ~this.state.w24;
        this.state.w151 = this.state.w86 ^ this.state.w151;
        this.state.w6 = this.state.w151 ^ this.state.w6;
        this.state.w130 = this.state.w86 & ~this.state.w159;
        this.state.w130 = this.state.w130 & ~this.state.w24;
        this.state.w130 = this.state.w86 ^ this.state.w130;
        this.state.w137 = this.state.w159 & ~this.state.w86;
        this.state.w116 = this.state.w137 & ~this.state.w24;
        this.state.w116 = this.state.w137 ^ this.state.w116;
        this.state.w128 = this.state.w116 ^ this.state.w128;
        this.state.w116 = this.state.w24 | this.state.w137;
        this.state.w116 = this.state.w86 ^ this.state.w116;
        this.state.w137 = this.state.w24 | this.state.w137;
        this.state.w79 = this.state.w159 | this.state.w86;
        this.state.w79 = this.state.w79 ^ this.state.w24;
        this.state.w79 = this.state.w79 & this.state.w44;
        this.state.w106 = this.state.w159 & ~this.state.w24;
        this.state.w106 = this.state.w86 ^ this.state.w106;
        this.state.w152 = this.state.w44 | this.state.w106;
        this.state.w152 = this.state.w151 ^ this.state.w152;
        this.state.w151 = this.state.w106 & ~this.state.w44;
        this.state.w151 = this.state.w86 ^ this.state.w151;
        this.state.w79 = this.state.w106 ^ this.state.w79;
        this.state.w106 = ~this.state.w159;
        // w80 = w159 ^ w86 is folded into w185, which still holds w24 | w86 from the early w24
        // masks.
        this.state.w80 = this.state.w159 ^ this.state.w86;
        this.state.w185 = this.state.w80 ^ this.state.w185;
        this.state.w59 = this.state.w44 | this.state.w185;
        this.state.w59 = this.state.w137 ^ this.state.w59;
        this.state.w185 = this.state.w185 & ~this.state.w44;
        this.state.w137 = this.state.w24 | this.state.w80;
        this.state.w137 = this.state.w159 ^ this.state.w137;
        this.state.w16 = this.state.w44 | this.state.w137;
        this.state.w16 = this.state.w86 ^ this.state.w16;
        this.state.w137 = this.state.w44 | this.state.w137;
        this.state.w137 = this.state.w116 ^ this.state.w137;
        this.state.w116 = this.state.w24 | this.state.w80;
        this.state.w116 = this.state.w86 ^ this.state.w116;
        // w86 is overwritten only after every step that needed its incoming value. The steps below
        // see the new w86.
        this.state.w86 = this.state.w116 & ~this.state.w44;
        this.state.w86 = this.state.w116 ^ this.state.w86;
        this.state.w116 = this.state.w80 ^ this.state.w24;
        this.state.w3 = this.state.w116 ^ this.state.w3;
        this.state.w116 = this.state.w80 & ~this.state.w24;
        this.state.w116 = this.state.w159 ^ this.state.w116;
        this.state.w185 = this.state.w116 ^ this.state.w185;
        this.state.w80 = this.state.w80 & this.state.w44;
        this.state.w80 = this.state.w66 ^ this.state.w80;
        this.state.w159 = this.state.w159 & ~this.state.w44;
        this.state.w159 = this.state.w130 ^ this.state.w159;
        this.state.w148 = this.state.w61 & ~this.state.w148;
        this.state.w148 = this.state.w172 ^ this.state.w148;
        // w2 is updated and paired with w24, w135, w149, w105, w10, w40 and w34 in the block that
        // ends with the w134 update.
        this.state.w2 = this.state.w148 ^ this.state.w2;
        this.state.w148 = this.state.w105 & this.state.w2;
        this.state.w148 = this.state.w57 ^ this.state.w148;
        this.state.w172 = this.state.w135 & this.state.w2;
        this.state.w101 = this.state.w2 | this.state.w101;
        this.state.w101 = this.state.w118 ^ this.state.w101;
        this.state.w130 = this.state.w2 & ~this.state.w24;
        this.state.w66 = this.state.w130 ^ this.state.w135;
        this.state.w116 = this.state.w135 & this.state.w130;
        this.state.w116 = this.state.w130 ^ this.state.w116;
        this.state.w116 = this.state.w116 & this.state.w149;
        this.state.w130 = this.state.w127 & ~this.state.w2;
        this.state.w130 = this.state.w139 ^ this.state.w130;
        this.state.w75 = this.state.w2 | this.state.w71;
        this.state.w75 = this.state.w10 & ~this.state.w75;
        // w175 still holds w26 & w135 here. XOR with w2 and then with w104 starts the term that is
        // later gated by w10.
        this.state.w175 = this.state.w175 ^ this.state.w2;
        this.state.w104 = this.state.w175 ^ this.state.w104;
        this.state.w104 = this.state.w10 & ~this.state.w104;
        this.state.w104 = this.state.w148 ^ this.state.w104;
        this.state.w148 = this.state.w2 | this.state.w127;
        this.state.w148 = this.state.w127 ^ this.state.w148;
        this.state.w147 = this.state.w148 ^ this.state.w147;
        this.state.w147 = this.state.w10 & this.state.w147;
        this.state.w175 = this.state.w2 | this.state.w24;
        this.state.w169 = this.state.w135 & ~this.state.w175;
        this.state.w169 = this.state.w175 ^ this.state.w169;
        this.state.w169 = this.state.w149 | this.state.w169;
        this.state.w116 = this.state.w175 ^ this.state.w116;
        this.state.w120 = this.state.w135 & this.state.w175;
        this.state.w103 = this.state.w149 | this.state.w175;
        this.state.w25 = this.state.w135 & this.state.w175;
        this.state.w25 = this.state.w24 ^ this.state.w25;
        this.state.w169 = this.state.w25 ^ this.state.w169;
        this.state.w169 = this.state.w169 & ~this.state.w40;
        this.state.w175 = this.state.w175 & ~this.state.w24;
        this.state.w25 = this.state.w118 & ~this.state.w2;
        this.state.w25 = this.state.w57 ^ this.state.w25;
        this.state.w145 = this.state.w105 & ~this.state.w25;
        this.state.w77 = this.state.w105 & this.state.w25;
        this.state.w107 = ~this.state.w2;
        // Each of w188 through w194 is assigned before any read in this method, so whatever those
        // words held on entry never affects the result.
        this.state.w188 = this.state.w2 | this.state.w127;
        this.state.w188 = this.state.w71 ^ this.state.w188;
        this.state.w188 = this.state.w105 & this.state.w188;
        this.state.w188 = this.state.w101 ^ this.state.w188;
        this.state.w101 = this.state.w2 | this.state.w135;
        this.state.w101 = this.state.w127 ^ this.state.w101;
        this.state.w170 = this.state.w105 & ~this.state.w101;
        this.state.w62 = this.state.w24 & ~this.state.w2;
        this.state.w189 = this.state.w135 & this.state.w62;
        this.state.w189 = this.state.w189 & ~this.state.w149;
        this.state.w190 = this.state.w149 | this.state.w62;
        this.state.w190 = this.state.w66 ^ this.state.w190;
        this.state.w66 = this.state.w135 & this.state.w62;
        this.state.w62 = this.state.w62 & this.state.w149;
        this.state.w191 = this.state.w139 & ~this.state.w2;
        this.state.w191 = this.state.w10 & ~this.state.w191;
        // w192 = w2 ^ w24. For a lane with w2=1, w24=1 this is 0, so w193 = w192 & ~w149 is 0 as
        // well.
        this.state.w192 = this.state.w2 ^ this.state.w24;
        this.state.w193 = this.state.w192 & ~this.state.w149;
        this.state.w194 = this.state.w135 & ~this.state.w192;
        this.state.w194 = this.state.w24 ^ this.state.w194;
        this.state.w62 = this.state.w194 ^ this.state.w62;
        this.state.w62 = this.state.w40 | this.state.w62;
        this.state.w62 = this.state.w116 ^ this.state.w62;
        this.state.w66 = this.state.w192 ^ this.state.w66;
        this.state.w193 = this.state.w66 ^ this.state.w193;
        this.state.w193 = this.state.w193 & ~this.state.w40;
        this.state.w66 = this.state.w127 & ~this.state.w2;
        this.state.w66 = this.state.w57 ^ this.state.w66;
        this.state.w66 = this.state.w105 & this.state.w66;
        this.state.w66 = this.state.w25 ^ this.state.w66;
        this.state.w75 = this.state.w66 ^ this.state.w75;
        this.state.w75 = this.state.w34 | this.state.w75;
        this.state.w57 = this.state.w57 & ~this.state.w2;
        this.state.w77 = this.state.w57 ^ this.state.w77;
        this.state.w71 = this.state.w2 | this.state.w71;
        this.state.w71 = this.state.w135 ^ this.state.w71;
        this.state.w66 = this.state.w71 | this.state.w105;
        this.state.w66 = this.state.w25 ^ this.state.w66;
        this.state.w191 = this.state.w66 ^ this.state.w191;
        this.state.w75 = this.state.w191 ^ this.state.w75;
        this.state.w45 = this.state.w75 ^ this.state.w45;
        this.state.w145 = this.state.w71 ^ this.state.w145;
        this.state.w127 = this.state.w127 & ~this.state.w2;
        this.state.w127 = this.state.w135 ^ this.state.w127;
        this.state.w170 = this.state.w127 ^ this.state.w170;
        this.state.w127 = this.state.w127 & ~this.state.w105;
        this.state.w127 = this.state.w101 ^ this.state.w127;
        this.state.w147 = this.state.w127 ^ this.state.w147;
        this.state.w147 = this.state.w34 | this.state.w147;
        this.state.w127 = this.state.w2 & this.state.w24;
        this.state.w101 = this.state.w149 | this.state.w127;
        this.state.w101 = this.state.w19 ^ this.state.w101;
        this.state.w101 = this.state.w40 | this.state.w101;
        this.state.w120 = this.state.w127 ^ this.state.w120;
        this.state.w19 = this.state.w135 & this.state.w127;
        this.state.w71 = this.state.w40 | this.state.w19;
        this.state.w101 = this.state.w19 ^ this.state.w101;
        this.state.w19 = this.state.w135 & ~this.state.w127;
        this.state.w19 = this.state.w2 ^ this.state.w19;
        this.state.w19 = this.state.w19 & ~this.state.w149;
        this.state.w19 = this.state.w120 ^ this.state.w19;
        this.state.w120 = this.state.w135 & ~this.state.w127;
        this.state.w120 = this.state.w149 | this.state.w120;
        this.state.w120 = this.state.w192 ^ this.state.w120;
        this.state.w71 = this.state.w120 ^ this.state.w71;
        this.state.w172 = this.state.w127 ^ this.state.w172;
        this.state.w120 = this.state.w135 & ~this.state.w127;
        this.state.w120 = this.state.w24 ^ this.state.w120;
        this.state.w189 = this.state.w120 ^ this.state.w189;
        this.state.w189 = this.state.w189 & ~this.state.w40;
        this.state.w189 = this.state.w190 ^ this.state.w189;
        this.state.w127 = this.state.w24 & ~this.state.w127;
        this.state.w127 = this.state.w135 & ~this.state.w127;
        this.state.w127 = this.state.w175 ^ this.state.w127;
        this.state.w127 = this.state.w149 & ~this.state.w127;
        this.state.w175 = this.state.w135 & this.state.w2;
        this.state.w175 = this.state.w2 ^ this.state.w175;
        this.state.w175 = this.state.w175 & ~this.state.w149;
        this.state.w175 = this.state.w172 ^ this.state.w175;
        this.state.w172 = this.state.w135 & ~this.state.w2;
        this.state.w172 = this.state.w135 ^ this.state.w172;
        // w24 is reused as scratch from here, so the value from its XOR update early on is gone.
        // Every read of that value lies above this point.
        this.state.w24 = this.state.w172 & ~this.state.w105;
        this.state.w24 = this.state.w148 ^ this.state.w24;
        this.state.w24 = this.state.w10 & ~this.state.w24;
        this.state.w24 = this.state.w188 ^ this.state.w24;
        this.state.w147 = this.state.w24 ^ this.state.w147;
        // The result is XORed with w39 while w39 still holds its incoming value. w39 is
        // overwritten as scratch further down, so this step must stay above that.
        this.state.w147 = this.state.w147 ^ this.state.w39;
        this.state.w172 = this.state.w105 & this.state.w172;
        this.state.w172 = this.state.w130 ^ this.state.w172;
        this.state.w172 = this.state.w10 & this.state.w172;
        this.state.w172 = this.state.w170 ^ this.state.w172;
        this.state.w172 = this.state.w172 & ~this.state.w34;
        this.state.w172 = this.state.w104 ^ this.state.w172;
        this.state.w56 = this.state.w172 ^ this.state.w56;
        // The complement makes the final w56 equal to the inverse of the old w56 ^ w172.
        this.state.w56 = ~this.state.w56;
        this.state.w118 = this.state.w118 & ~this.state.w2;
        this.state.w118 = this.state.w26 ^ this.state.w118;
        this.state.w154 = this.state.w118 ^ this.state.w154;
        this.state.w154 = this.state.w10 & ~this.state.w154;
        this.state.w154 = this.state.w145 ^ this.state.w154;
        this.state.w145 = this.state.w135 & this.state.w2;
        this.state.w145 = this.state.w192 ^ this.state.w145;
        this.state.w127 = this.state.w145 ^ this.state.w127;
        this.state.w169 = this.state.w127 ^ this.state.w169;
        this.state.w103 = this.state.w145 ^ this.state.w103;
        this.state.w103 = this.state.w103 & ~this.state.w40;
        this.state.w103 = this.state.w175 ^ this.state.w103;
        this.state.w149 = this.state.w145 & ~this.state.w149;
        this.state.w149 = this.state.w194 ^ this.state.w149;
        this.state.w149 = this.state.w40 | this.state.w149;
        this.state.w149 = this.state.w19 ^ this.state.w149;
        // w2 becomes scratch here. This term is folded into w134, and then w2 is reused again for
        // w13, so the updated w2 cannot be read after this point.
        this.state.w2 = this.state.w139 ^ this.state.w2;
        this.state.w2 = this.state.w105 & ~this.state.w2;
        this.state.w2 = this.state.w57 ^ this.state.w2;
        this.state.w2 = this.state.w10 & this.state.w2;
        this.state.w2 = this.state.w77 ^ this.state.w2;
        this.state.w2 = this.state.w34 | this.state.w2;
        this.state.w2 = this.state.w154 ^ this.state.w2;
        this.state.w134 = this.state.w2 ^ this.state.w134;
        this.state.w136 = this.state.w61 & ~this.state.w136;
        this.state.w81 = this.state.w61 & ~this.state.w81;
        this.state.w81 = this.state.w7 ^ this.state.w81;
        this.state.w81 = this.state.w31 | this.state.w81;
        this.state.w81 = this.state.w98 ^ this.state.w81;
        this.state.w81 = this.state.w23 & ~this.state.w81;
        this.state.w98 = this.state.w61 & ~this.state.w7;
        this.state.w2 = this.state.w98 & ~this.state.w15;
        this.state.w2 = this.state.w61 ^ this.state.w2;
        this.state.w13 = this.state.w2 ^ this.state.w13;
        this.state.w13 = this.state.w23 & ~this.state.w13;
        this.state.w98 = this.state.w15 | this.state.w98;
        this.state.w1 = this.state.w61 & this.state.w1;
        this.state.w1 = this.state.w39 ^ this.state.w1;
        this.state.w1 = this.state.w1 & this.state.w15;
        this.state.w39 = this.state.w61 & ~this.state.w155;
        this.state.w39 = this.state.w7 ^ this.state.w39;
        this.state.w39 = this.state.w15 | this.state.w39;
        this.state.w39 = this.state.w94 ^ this.state.w39;
        this.state.w39 = this.state.w31 | this.state.w39;
        this.state.w39 = this.state.w68 ^ this.state.w39;
        this.state.w81 = this.state.w39 ^ this.state.w81;
        this.state.w50 = this.state.w81 ^ this.state.w50;
        // w81 keeps the complement of the updated w50 and is not read again in this method. w50
        // itself acts as an OR or AND-NOT selector for w17, w114, w141 and w183 below.
        this.state.w81 = ~this.state.w50;
        this.state.w155 = this.state.w155 ^ this.state.w61;
        this.state.w98 = this.state.w155 ^ this.state.w98;
        this.state.w110 = this.state.w61 & ~this.state.w110;
        this.state.w110 = this.state.w78 ^ this.state.w110;
        this.state.w22 = this.state.w110 ^ this.state.w22;
        // w22 gates the w132-derived intermediates, with the updated w30 selecting again, to
        // finish w55, w29, w112 and w51.
        this.state.w187 = this.state.w22 & ~this.state.w187;
        this.state.w187 = this.state.w142 ^ this.state.w187;
        this.state.w90 = this.state.w22 & ~this.state.w90;
        this.state.w90 = this.state.w92 ^ this.state.w90;
        this.state.w90 = this.state.w30 & this.state.w90;
        this.state.w48 = this.state.w22 & this.state.w48;
        this.state.w48 = this.state.w126 ^ this.state.w48;
        this.state.w90 = this.state.w48 ^ this.state.w90;
        this.state.w55 = this.state.w90 ^ this.state.w55;
        // After the XOR, the complement leaves w55 equal to the inverse of the old w55 ^ w90. w51
        // ends the same way below.
        this.state.w55 = ~this.state.w55;
        this.state.w125 = this.state.w22 & this.state.w125;
        this.state.w125 = this.state.w119 ^ this.state.w125;
        this.state.w85 = this.state.w22 & this.state.w85;
        this.state.w85 = this.state.w43 ^ this.state.w85;
        this.state.w85 = this.state.w30 & ~this.state.w85;
        this.state.w85 = this.state.w187 ^ this.state.w85;
        this.state.w29 = this.state.w85 ^ this.state.w29;
        this.state.w163 = this.state.w22 & ~this.state.w163;
        this.state.w163 = this.state.w180 ^ this.state.w163;
        this.state.w74 = this.state.w22 & ~this.state.w74;
        this.state.w74 = this.state.w60 ^ this.state.w74;
        this.state.w74 = this.state.w74 & this.state.w30;
        this.state.w74 = this.state.w163 ^ this.state.w74;
        this.state.w112 = this.state.w74 ^ this.state.w112;
        this.state.w138 = this.state.w22 & this.state.w138;
        this.state.w138 = this.state.w131 ^ this.state.w138;
        this.state.w138 = this.state.w30 & ~this.state.w138;
        this.state.w138 = this.state.w125 ^ this.state.w138;
        this.state.w51 = this.state.w138 ^ this.state.w51;
        this.state.w51 = ~this.state.w51;
        this.state.w102 = this.state.w61 & this.state.w102;
        this.state.w102 = this.state.w27 ^ this.state.w102;
        // w4 is updated, then gates the w26-derived masks to produce the updates of w7, w161, w47
        // and w21, with w50 as a selector.
        this.state.w4 = this.state.w102 ^ this.state.w4;
        this.state.w156 = this.state.w4 & ~this.state.w156;
        this.state.w156 = this.state.w72 ^ this.state.w156;
        this.state.w17 = this.state.w4 & this.state.w17;
        this.state.w17 = this.state.w42 ^ this.state.w17;
        this.state.w17 = this.state.w50 | this.state.w17;
        this.state.w114 = this.state.w4 & ~this.state.w114;
        this.state.w114 = this.state.w146 ^ this.state.w114;
        this.state.w114 = this.state.w114 & ~this.state.w50;
        this.state.w144 = this.state.w4 & ~this.state.w144;
        this.state.w144 = this.state.w177 ^ this.state.w144;
        this.state.w17 = this.state.w144 ^ this.state.w17;
        this.state.w7 = this.state.w17 ^ this.state.w7;
        this.state.w7 = ~this.state.w7;
        this.state.w99 = this.state.w4 & ~this.state.w99;
        this.state.w99 = this.state.w33 ^ this.state.w99;
        this.state.w141 = this.state.w4 & this.state.w141;
        this.state.w141 = this.state.w165 ^ this.state.w141;
        this.state.w141 = this.state.w50 | this.state.w141;
        this.state.w141 = this.state.w156 ^ this.state.w141;
        // This is w161's only update, and it comes after all of its reads as a selector above.
        this.state.w161 = this.state.w141 ^ this.state.w161;
        this.state.w161 = ~this.state.w161;
        this.state.w181 = this.state.w4 & ~this.state.w181;
        this.state.w181 = this.state.w0 ^ this.state.w181;
        this.state.w114 = this.state.w181 ^ this.state.w114;
        this.state.w47 = this.state.w114 ^ this.state.w47;
        this.state.w183 = this.state.w4 & this.state.w183;
        this.state.w183 = this.state.w166 ^ this.state.w183;
        this.state.w183 = this.state.w50 | this.state.w183;
        this.state.w183 = this.state.w99 ^ this.state.w183;
        this.state.w21 = this.state.w183 ^ this.state.w21;
        // w183 is reused as scratch right after w21 consumed it.
        this.state.w183 = this.state.w61 & ~this.state.w100;
        this.state.w183 = this.state.w100 ^ this.state.w183;
        this.state.w176 = this.state.w183 ^ this.state.w176;
        this.state.w176 = this.state.w176 & ~this.state.w31;
        this.state.w176 = this.state.w73 ^ this.state.w176;
        this.state.w176 = this.state.w23 & ~this.state.w176;
        this.state.w1 = this.state.w183 ^ this.state.w1;
        this.state.w1 = this.state.w31 | this.state.w1;
        this.state.w1 = this.state.w113 ^ this.state.w1;
        this.state.w176 = this.state.w1 ^ this.state.w176;
        // w54 is updated, and every earlier read of w54 used its incoming value. The masks below
        // pair the new w54 with w44, w30, w58, w76, w109, w153 and the finished w179, and they
        // feed w9, w121, w129 and w157.
        this.state.w54 = this.state.w176 ^ this.state.w54;
        this.state.w176 = this.state.w44 ^ this.state.w54;
        // w1 = w179 | (w58 ^ (w54 | w18)), with w18 still the w44 | w30 mask. w18 is rebuilt from
        // the new w54 a few steps later.
        this.state.w1 = this.state.w54 | this.state.w18;
        this.state.w1 = this.state.w58 ^ this.state.w1;
        this.state.w1 = this.state.w179 | this.state.w1;
        this.state.w113 = this.state.w54 | this.state.w30;
        this.state.w113 = this.state.w58 ^ this.state.w113;
        this.state.w38 = this.state.w113 ^ this.state.w38;
        this.state.w113 = this.state.w76 & ~this.state.w54;
        this.state.w173 = this.state.w113 ^ this.state.w173;
        this.state.w173 = this.state.w164 | this.state.w173;
        this.state.w73 = this.state.w54 | this.state.w76;
        this.state.w73 = this.state.w30 ^ this.state.w73;
        this.state.w100 = this.state.w58 & ~this.state.w54;
        this.state.w18 = this.state.w54 | this.state.w18;
        this.state.w18 = this.state.w44 ^ this.state.w18;
        this.state.w99 = this.state.w179 | this.state.w18;
        this.state.w157 = this.state.w18 ^ this.state.w157;
        this.state.w157 = this.state.w164 | this.state.w157;
        this.state.w50 = this.state.w153 & ~this.state.w54;
        this.state.w50 = this.state.w50 & ~this.state.w179;
        this.state.w50 = this.state.w164 | this.state.w50;
        this.state.w166 = this.state.w54 | this.state.w30;
        this.state.w166 = this.state.w96 ^ this.state.w166;
        this.state.w96 = this.state.w76 & ~this.state.w54;
        this.state.w96 = this.state.w76 ^ this.state.w96;
        this.state.w96 = this.state.w179 | this.state.w96;
        this.state.w114 = this.state.w30 & ~this.state.w54;
        this.state.w96 = this.state.w114 ^ this.state.w96;
        this.state.w114 = this.state.w54 | this.state.w30;
        this.state.w114 = this.state.w30 ^ this.state.w114;
        this.state.w114 = this.state.w114 & ~this.state.w179;
        this.state.w114 = this.state.w100 ^ this.state.w114;
        this.state.w100 = this.state.w109 & ~this.state.w54;
        this.state.w100 = this.state.w109 ^ this.state.w100;
        this.state.w181 = this.state.w179 | this.state.w100;
        this.state.w181 = this.state.w176 ^ this.state.w181;
        this.state.w176 = this.state.w44 & ~this.state.w54;
        this.state.w176 = this.state.w30 ^ this.state.w176;
        this.state.w1 = this.state.w176 ^ this.state.w1;
        this.state.w50 = this.state.w1 ^ this.state.w50;
        this.state.w176 = this.state.w179 & this.state.w176;
        this.state.w176 = this.state.w113 ^ this.state.w176;
        this.state.w157 = this.state.w176 ^ this.state.w157;
        this.state.w157 = this.state.w157 & ~this.state.w49;
        // w44 is reused as scratch after its last reads as an input. Its final value is the
        // complement of the new w54.
        this.state.w44 = this.state.w54 | this.state.w44;
        this.state.w44 = this.state.w76 ^ this.state.w44;
        this.state.w99 = this.state.w44 ^ this.state.w99;
        this.state.w44 = this.state.w54 | this.state.w76;
        this.state.w44 = this.state.w44 & ~this.state.w179;
        this.state.w44 = this.state.w18 ^ this.state.w44;
        this.state.w44 = this.state.w164 | this.state.w44;
        this.state.w44 = this.state.w114 ^ this.state.w44;
        this.state.w157 = this.state.w44 ^ this.state.w157;
        // w157 takes an extra XOR with w61 before w61 is reused near the end, and it is then
        // complemented.
        this.state.w157 = this.state.w157 ^ this.state.w61;
        this.state.w157 = ~this.state.w157;
        this.state.w44 = ~this.state.w54;
        this.state.w114 = this.state.w76 & ~this.state.w54;
        this.state.w114 = this.state.w153 ^ this.state.w114;
        this.state.w153 = this.state.w179 | this.state.w114;
        this.state.w153 = this.state.w100 ^ this.state.w153;
        this.state.w153 = this.state.w153 & ~this.state.w164;
        this.state.w153 = this.state.w38 ^ this.state.w153;
        this.state.w114 = this.state.w114 & ~this.state.w179;
        this.state.w114 = this.state.w166 ^ this.state.w114;
        this.state.w114 = this.state.w114 & ~this.state.w164;
        this.state.w114 = this.state.w181 ^ this.state.w114;
        this.state.w181 = this.state.w109 & ~this.state.w54;
        this.state.w181 = this.state.w58 ^ this.state.w181;
        this.state.w162 = this.state.w181 ^ this.state.w162;
        this.state.w162 = this.state.w164 | this.state.w162;
        this.state.w162 = this.state.w96 ^ this.state.w162;
        this.state.w162 = this.state.w49 | this.state.w162;
        this.state.w162 = this.state.w153 ^ this.state.w162;
        // This is the second update of w9. The first one fed the block that ends in w26.
        this.state.w9 = this.state.w162 ^ this.state.w9;
        this.state.w179 = this.state.w181 & ~this.state.w179;
        this.state.w179 = this.state.w73 ^ this.state.w179;
        this.state.w173 = this.state.w179 ^ this.state.w173;
        this.state.w173 = this.state.w173 & ~this.state.w49;
        this.state.w173 = this.state.w114 ^ this.state.w173;
        // This is the second XOR update of w121. The first one drove the selectors in the middle
        // part of the method.
        this.state.w121 = this.state.w173 ^ this.state.w121;
        this.state.w76 = this.state.w54 | this.state.w76;
        this.state.w76 = this.state.w109 ^ this.state.w76;
        this.state.w123 = this.state.w76 ^ this.state.w123;
        this.state.w123 = this.state.w123 & ~this.state.w164;
        this.state.w123 = this.state.w99 ^ this.state.w123;
        this.state.w123 = this.state.w49 | this.state.w123;
        this.state.w123 = this.state.w50 ^ this.state.w123;
        this.state.w129 = this.state.w123 ^ this.state.w129;
        // This completes w129. The XOR and NOT act on the intermediate w129 set early on, so its
        // final value is ~(that intermediate ^ w123).
        this.state.w129 = ~this.state.w129;
        this.state.w183 = this.state.w15 | this.state.w183;
        this.state.w183 = this.state.w183 & ~this.state.w31;
        this.state.w183 = this.state.w98 ^ this.state.w183;
        this.state.w13 = this.state.w183 ^ this.state.w13;
        // w32 is updated and gates the w159, w86 and w2 intermediates to finish w37, w89, w83,
        // w137, w41, w67, w84 and w101.
        this.state.w32 = this.state.w13 ^ this.state.w32;
        this.state.w193 = this.state.w32 | this.state.w193;
        this.state.w193 = this.state.w149 ^ this.state.w193;
        this.state.w37 = this.state.w193 ^ this.state.w37;
        this.state.w137 = this.state.w32 & ~this.state.w137;
        this.state.w137 = this.state.w6 ^ this.state.w137;
        this.state.w137 = this.state.w164 & ~this.state.w137;
        this.state.w152 = this.state.w32 & this.state.w152;
        this.state.w152 = this.state.w79 ^ this.state.w152;
        this.state.w152 = this.state.w152 & ~this.state.w164;
        this.state.w159 = this.state.w32 & this.state.w159;
        this.state.w159 = this.state.w164 | this.state.w159;
        this.state.w103 = this.state.w103 | this.state.w32;
        this.state.w103 = this.state.w169 ^ this.state.w103;
        this.state.w89 = this.state.w103 ^ this.state.w89;
        this.state.w86 = this.state.w32 & ~this.state.w86;
        this.state.w86 = this.state.w3 ^ this.state.w86;
        this.state.w152 = this.state.w86 ^ this.state.w152;
        this.state.w83 = this.state.w152 ^ this.state.w83;
        this.state.w83 = ~this.state.w83;
        this.state.w137 = this.state.w86 ^ this.state.w137;
        // w31 is read here before it is reused as scratch in the next group, and w137 then ends
        // complemented.
        this.state.w137 = this.state.w137 ^ this.state.w31;
        this.state.w137 = ~this.state.w137;
        this.state.w59 = this.state.w32 & this.state.w59;
        this.state.w59 = this.state.w185 ^ this.state.w59;
        this.state.w159 = this.state.w59 ^ this.state.w159;
        this.state.w41 = this.state.w159 ^ this.state.w41;
        this.state.w62 = this.state.w62 & ~this.state.w32;
        this.state.w62 = this.state.w189 ^ this.state.w62;
        this.state.w67 = this.state.w62 ^ this.state.w67;
        this.state.w16 = this.state.w32 & ~this.state.w16;
        this.state.w16 = this.state.w128 ^ this.state.w16;
        // w164 is read once more as a selector and then overwritten, so any later read of w164
        // sees a scratch value.
        this.state.w164 = this.state.w16 & ~this.state.w164;
        this.state.w151 = this.state.w32 & ~this.state.w151;
        this.state.w151 = this.state.w80 ^ this.state.w151;
        this.state.w164 = this.state.w151 ^ this.state.w164;
        this.state.w84 = this.state.w164 ^ this.state.w84;
        this.state.w101 = this.state.w101 & ~this.state.w32;
        this.state.w101 = this.state.w71 ^ this.state.w101;
        // w15 still holds its incoming value here. It is reused as scratch in the w140 group
        // below.
        this.state.w101 = this.state.w101 ^ this.state.w15;
        this.state.w101 = ~this.state.w101;
        this.state.w171 = this.state.w61 & this.state.w171;
        this.state.w171 = this.state.w186 ^ this.state.w171;
        this.state.w186 = this.state.w171 & ~this.state.w15;
        this.state.w186 = this.state.w136 ^ this.state.w186;
        this.state.w31 = this.state.w186 & ~this.state.w31;
        this.state.w171 = this.state.w15 | this.state.w171;
        this.state.w171 = this.state.w46 ^ this.state.w171;
        this.state.w31 = this.state.w171 ^ this.state.w31;
        this.state.w91 = this.state.w31 ^ this.state.w91;
        // w140 is the last selector to be updated. The final group pairs it with w93, w108, w122,
        // w20, w12, w4 and w124 to finish w11 and w97.
        this.state.w140 = this.state.w91 ^ this.state.w140;
        this.state.w91 = this.state.w108 & ~this.state.w140;
        this.state.w95 = this.state.w95 & ~this.state.w140;
        this.state.w95 = this.state.w20 ^ this.state.w95;
        this.state.w95 = this.state.w95 & this.state.w122;
        this.state.w31 = this.state.w93 & this.state.w140;
        // w171 becomes w132 & ~(w93 & w140 & ~w122 & w108). It is stored and not read again in
        // this method.
        this.state.w171 = this.state.w31 & ~this.state.w122;
        this.state.w171 = this.state.w108 & this.state.w171;
        this.state.w171 = this.state.w132 & ~this.state.w171;
        this.state.w46 = this.state.w28 & ~this.state.w140;
        this.state.w46 = this.state.w20 ^ this.state.w46;
        this.state.w15 = this.state.w122 | this.state.w140;
        // w186 = (w122 | w140) & ~w108 and w15 = w122 | w140 | w108, both built from the same w122
        // | w140.
        this.state.w186 = this.state.w15 & ~this.state.w108;
        this.state.w15 = this.state.w15 | this.state.w108;
        this.state.w136 = this.state.w20 & ~this.state.w140;
        this.state.w136 = this.state.w69 ^ this.state.w136;
        this.state.w136 = this.state.w122 & ~this.state.w136;
        this.state.w61 = this.state.w12 & ~this.state.w140;
        this.state.w61 = this.state.w20 ^ this.state.w61;
        this.state.w61 = this.state.w122 | this.state.w61;
        this.state.w61 = this.state.w158 ^ this.state.w61;
        this.state.w61 = this.state.w4 & ~this.state.w61;
        this.state.w71 = this.state.w140 | this.state.w20;
        this.state.w71 = this.state.w158 ^ this.state.w71;
        this.state.w164 = this.state.w71 & ~this.state.w122;
        this.state.w164 = this.state.w46 ^ this.state.w164;
        this.state.w95 = this.state.w71 ^ this.state.w95;
        this.state.w61 = this.state.w95 ^ this.state.w61;
        this.state.w95 = this.state.w93 & ~this.state.w140;
        this.state.w71 = this.state.w95 & ~this.state.w122;
        this.state.w71 = this.state.w31 ^ this.state.w71;
        this.state.w91 = this.state.w71 ^ this.state.w91;
        this.state.w71 = this.state.w108 & this.state.w95;
        this.state.w46 = this.state.w95 & ~this.state.w122;
        this.state.w184 = this.state.w46 ^ this.state.w184;
        this.state.w184 = this.state.w132 & this.state.w184;
        this.state.w184 = this.state.w186 ^ this.state.w184;
        this.state.w184 = this.state.w184 & ~this.state.w64;
        // w95 becomes the three-way XOR (w93 & ~w140) ^ w122 ^ w108.
        this.state.w95 = this.state.w95 ^ this.state.w122;
        this.state.w95 = this.state.w95 ^ this.state.w108;
        this.state.w186 = this.state.w140 | this.state.w158;
        this.state.w186 = this.state.w20 ^ this.state.w186;
        this.state.w46 = this.state.w140 | this.state.w20;
        this.state.w46 = this.state.w36 ^ this.state.w46;
        this.state.w46 = this.state.w46 & ~this.state.w122;
        this.state.w151 = this.state.w140 | this.state.w12;
        this.state.w151 = this.state.w20 ^ this.state.w151;
        this.state.w151 = this.state.w122 & ~this.state.w151;
        this.state.w151 = this.state.w158 ^ this.state.w151;
        this.state.w151 = this.state.w4 & this.state.w151;
        this.state.w80 = this.state.w140 & ~this.state.w122;
        this.state.w80 = this.state.w31 ^ this.state.w80;
        // w36 still holds w20 & ~w12 from the w12/w20 masks. Here it is narrowed by ~w140 before
        // being widened by w122.
        this.state.w36 = this.state.w36 & ~this.state.w140;
        this.state.w36 = this.state.w122 | this.state.w36;
        this.state.w36 = this.state.w186 ^ this.state.w36;
        this.state.w151 = this.state.w36 ^ this.state.w151;
        this.state.w158 = this.state.w140 | this.state.w158;
        this.state.w158 = this.state.w12 ^ this.state.w158;
        this.state.w46 = this.state.w158 ^ this.state.w46;
        this.state.w46 = this.state.w4 & this.state.w46;
        this.state.w46 = this.state.w164 ^ this.state.w46;
        // The same pair w46 and w61 updates two words: w11 ^= w61 ^ (w46 & w124) and w97 ^= w61 ^
        // (w46 | w124). For w46=1, w124=0, w61=0, w11 is unchanged and w97 is flipped.
        this.state.w164 = this.state.w46 & this.state.w124;
        this.state.w164 = this.state.w61 ^ this.state.w164;
        this.state.w11 = this.state.w164 ^ this.state.w11;
        this.state.w46 = this.state.w124 | this.state.w46;
        this.state.w46 = this.state.w61 ^ this.state.w46;
        this.state.w97 = this.state.w46 ^ this.state.w97;
        // w136 and w158 are recomputed here, and the complement of w140 is stored in w46. None of
        // these three is read again in this method, so they only matter to whatever reads the
        // state next.
        this.state.w136 = this.state.w158 ^ this.state.w136;
        this.state.w136 = this.state.w4 & ~this.state.w136;
        this.state.w158 = this.state.w122 | this.state.w140;
        this.state.w46 = ~this.state.w140;

    }

}
