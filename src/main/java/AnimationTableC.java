public class AnimationTableC
{
	public static final int[][] table = {
	};
}
