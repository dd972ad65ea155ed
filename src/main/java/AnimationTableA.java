public class AnimationTableA
{
	public static final int[][] table = {
	};
}
