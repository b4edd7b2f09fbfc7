/*
 * Holds several hundred int fields and nothing else: there are no methods or constructors, so all
 * the work is done by whatever code in the package reads and writes these fields directly. A new
 * instance starts with every field at 0, which is Java's default for int. Because each field is a
 * separate plain int, an update is an ordinary assignment, and arithmetic on a field wraps on
 * overflow instead of throwing. The class is final and its fields are package-private, so code
 * outside the package cannot see this state.
 */
package unnamed;

/**
 * The shared word state of the bit-sliced round classes: one mutable lane word per wire, read and
 * written in place by BitsliceRound, BitsliceRound2, BitsliceSbox and BlockProcessor.
 */
final class CipherState {
    /**
     * Short letter names, one or two letters and a few of three, come first in the field list. Use
     * each name exactly as it is spelled, because case matters: A and a are two different fields.
     */
    int A, B, C, D, F, G, H, I, J, K, L, M, N, O, P, Q, S, T, V, W, X, Y, a, aA, aB, aC, aD, aE, aG, aH, aI, aJ, aK, aL, aN, aO, aP, aQ, aR, aS, aT;
    int aU, aV, aW, aX, aY, aZ, aa, ab, ac, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at, au, av, aw, ax, ay, az, b, bA;
    int bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bg, bh, bi, bj;
    int bk, bl, bm, bn, bo, bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c, cb, cc, cd, ce, cf, cg, ch, ci, d, e, f, g, h, i, j, k, l, n, o, p, q;
    /**
     * The t-numbered fields are declared in string order, not numeric order, so t10 comes before
     * t2. The numbers also have gaps: there is no t7, t15, t19, t48 or t57, so a name cannot be
     * assumed to exist just by counting.
     */
    int r, s, t, t0, t1, t10, t100, t101, t102, t103, t104, t105, t106, t107, t108, t109, t11, t110, t111, t112, t113, t114, t115;
    int t116, t117, t118, t119, t12, t120, t121, t122, t123, t124, t125, t126, t127, t128, t129, t13, t130, t131, t132, t133;
    int t134, t135, t136, t137, t138, t139, t14, t140, t141, t142, t143, t144, t145, t146, t147, t148, t149, t150, t151, t152;
    int t153, t154, t155, t156, t157, t158, t159, t16, t160, t161, t162, t163, t164, t17, t18, t2, t20, t21, t22, t23, t24, t25;
    int t26, t27, t28, t29, t3, t30, t31, t32, t33, t34, t35, t36, t37, t38, t39, t4, t40, t41, t42, t43, t44, t45, t46, t47, t49;
    int t5, t50, t51, t52, t53, t54, t55, t56, t58, t59, t6, t60, t61, t62, t63, t64, t65, t66, t67, t68, t69, t70, t71, t72, t73;
    int t74, t75, t76, t77, t78, t79, t8, t80, t81, t82, t83, t84, t85, t86, t87, t88, t89, t9, t90, t91, t92, t93, t94, t95, t96;
    /**
     * The w-numbered fields follow the same string ordering and also skip numbers, for example w5,
     * w53 and w117. Check that a name is declared before any code refers to it.
     */
    int t97, t98, t99, u, v, w, w0, w1, w10, w100, w101, w102, w103, w104, w105, w106, w107, w108, w109, w11, w110, w111, w112;
    int w113, w114, w115, w116, w118, w119, w12, w120, w121, w122, w123, w124, w125, w126, w127, w128, w129, w13, w130, w131;
    int w132, w133, w134, w135, w136, w137, w138, w139, w14, w140, w141, w142, w143, w144, w145, w146, w147, w148, w149, w15;
    int w150, w151, w152, w153, w154, w155, w156, w157, w158, w159, w16, w161, w162, w163, w164, w165, w166, w168, w169, w17;
    int w170, w171, w172, w173, w175, w176, w177, w179, w18, w180, w181, w182, w183, w184, w185, w186, w187, w188, w189, w19;
    int w190, w191, w192, w193, w194, w2, w20, w21, w22, w23, w24, w25, w26, w27, w28, w29, w3, w30, w31, w32, w33, w34, w35, w36;
    int w37, w38, w39, w4, w40, w41, w42, w43, w44, w45, w46, w47, w48, w49, w50, w51, w52, w54, w55, w56, w57, w58, w59, w6, w60;
    int w61, w62, w63, w64, w65, w66, w67, w68, w69, w7, w70, w71, w72, w73, w74, w75, w76, w77, w78, w79, w8, w80, w81, w83, w84;
    /**
     * The w fields that end in letters, such as wA, waA, wbA and wcA, form a separate set from the
     * numbered ones. Their letter runs also leave some letters out.
     */
    int w85, w86, w87, w88, w89, w9, w90, w91, w92, w93, w94, w95, w96, w97, w98, w99, wA, wB, wD, wE, wF, wG, wH, wI, wJ, wK, wL, wM;
    int wN, wO, wP, wQ, wR, wS, wT, wU, wV, wW, wY, wZ, wa, waA, waB, waC, waD, waE, waF, waH, waI, waJ, waK, waL, waM, waN, waO, waP;
    int waQ, waR, waS, waT, waU, waV, waW, waX, waY, waZ, waa, wab, wac, wad, wae, waf, wag, wah, wai, waj, wak, wal, wam, wan, wao;
    int wap, waq, war, was, wat, wau, wav, waw, wax, way, waz, wb, wbA, wbB, wbC, wbD, wbE, wbG, wbH, wbI, wbJ, wbK, wbL, wbM, wbN;
    int wbO, wbP, wbQ, wbR, wbS, wbT, wbU, wbV, wbW, wbX, wbY, wbZ, wba, wbb, wbc, wbd, wbe, wbf, wbg, wbh, wbi, wbj, wbk, wbl, wbm;
    int wbn, wbo, wbp, wbq, wbr, wbs, wbu, wbv, wbw, wbx, wby, wbz, wc, wcA, wcB, wcC, wcD, wcE, wcF, wcG, wca, wcb, wcc, wcd, wce;
    int wcf, wcg, wch, wci, wcj, wck, wcl, wcm, wcn, wco, wcp, wcq, wcr, wcs, wct, wcu, wcv, wcw, wcx, wcy, wcz, wd, we, wg, wh, wi;
    int wj, wk, wl, wm, wn, wo, wp, wq, wr, ws, wt, wv, ww, wx, wy, wz, x, y, z;
}
