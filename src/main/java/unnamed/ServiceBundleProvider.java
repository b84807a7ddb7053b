/*
 * Factory holding nine Uc1 providers. Each zzb call pulls one value from every provider in a fixed
 * order and passes them, in that order, to a new U90. Five providers are cast to concrete provider
 * types and read through their own accessors. The other four are read through Uc1.zzb, with the
 * result cast to the expected type.
 */
package unnamed;

public final class ServiceBundleProvider implements Dc1 {
    public final Uc1 firstArgProvider;
    public final Uc1 secondArgProvider;
    public final Uc1 thirdArgProvider;
    public final Uc1 fourthArgProvider;
    public final Uc1 fifthArgProvider;
    public final Uc1 sixthArgProvider;
    public final Uc1 seventhArgProvider;
    public final Uc1 eighthArgProvider;
    public final Uc1 ninthArgProvider;

    /**
     * Only stores the providers. No value is requested until zzb runs.
     */
    public ServiceBundleProvider(Uc1 firstArgProvider, Uc1 secondArgProvider, Uc1 thirdArgProvider, Uc1 fourthArgProvider, Uc1 fifthArgProvider, Uc1 sixthArgProvider, Uc1 seventhArgProvider, Uc1 eighthArgProvider, Uc1 ninthArgProvider) {
        this.firstArgProvider = firstArgProvider;
        this.secondArgProvider = secondArgProvider;
        this.thirdArgProvider = thirdArgProvider;
        this.fourthArgProvider = fourthArgProvider;
        this.fifthArgProvider = fifthArgProvider;
        this.sixthArgProvider = sixthArgProvider;
        this.seventhArgProvider = seventhArgProvider;
        this.eighthArgProvider = eighthArgProvider;
        this.ninthArgProvider = ninthArgProvider;
    }

    @Override
    public final U90 zzb() {
        // The slots cast to ra0, oa0, Bg0, zc0 and Td0 throw ClassCastException if built with any
        // other Uc1 implementation. The order of the nine values must match U90's constructor
        // parameters.
        HJ0 firstArg = ((ra0) this.firstArgProvider).a();
        uJ0 secondArg = ((oa0) this.secondArgProvider).a();
        yd0 thirdArg = (yd0) this.thirdArgProvider.zzb();
        Ld0 fourthArg = (Ld0) this.fourthArgProvider.zzb();
        gI0 fifthArg = ((Bg0) this.fifthArgProvider).a();
        yc0 sixthArg = ((zc0) this.sixthArgProvider).zzb();
        pf0 seventhArg = (pf0) this.seventhArgProvider.zzb();
        Sd0 eighthArg = ((Td0) this.eighthArgProvider).zzb();
        bh0 ninthArg = (bh0) this.ninthArgProvider.zzb();
        return new U90(firstArg, secondArg, thirdArg, fourthArg, fifthArg, sixthArg, seventhArg, eighthArg, ninthArg);
    }
}
