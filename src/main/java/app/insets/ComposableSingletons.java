/*
 * Three shared composable wrappers, each created once at class load by g8.c_2.q with a fixed key
 * and false. LambdaTwo and LambdaThree wrap the two ScaffoldLambda instances.
 */
package app.insets;

public abstract class ComposableSingletons {
    public static final p0.a_2 LambdaOne = g8.c_2.q(InsetsLambda.instance, 418288041, false);
    public static final p0.a_2 LambdaTwo = g8.c_2.q(ScaffoldLambda.ONE, 240389026, false);
    public static final p0.a_2 LambdaThree = g8.c_2.q(ScaffoldLambda.ZERO, -1965253341, false);
}
