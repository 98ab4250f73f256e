/*
 * Recolours creature textures held as packed pixel arrays: it finds small features and eye pixels
 * to protect, builds colour palettes from parent textures, blends those palettes with 3D value
 * noise, edits glow layers and paints overlay patterns. Where a positions array is given it holds
 * three floats (x, y, z) per pixel, and NaN in the x slot marks a pixel with no surface point.
 * Most routines fall back to 2D pixel coordinates when positions is null. A typical pass gets a
 * keep mask from features or distinctEyes, passes it to marble or marbleMix (which use palette,
 * detail, point and noise), and then applies overlays and glow edits in place. All methods are
 * static and share no state.
 */
package com.solvilor;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.hypot;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.round;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

/**
 * Static-only helper whose private constructor blocks instances.
 */
public final class BlendMath
{
	private BlendMath()
	{
	}

	/**
	 * Number of luminance steps stored for each hue group of a palette.
	 */
	private static final int STEPS = 64;
	/**
	 * Noise cell size in pixels, used whenever positions is null.
	 */
	private static final int CELL = 40;
	/**
	 * Radius of the square window in detail, giving a 9×9 neighbourhood.
	 */
	private static final int BLUR = 4;
	/**
	 * Number of hue groups per palette; pick needs at least 2.
	 */
	private static final int GROUPS = 4;
	/**
	 * Vivid patches with more pixels than this are never protected as features.
	 */
	private static final int SMALL_FEATURE = 150;
	/**
	 * Smallest patch size in pixels that can pass the mouth test.
	 */
	private static final int MOUTH_MIN = 12;
	/**
	 * Share of the z span, counted from its low end, inside which a patch's mean z must fall to
	 * pass the mouth test.
	 */
	private static final double HEAD_SHARE = .20;
	/**
	 * Without an eye mask, textures with fewer pixels than this get an all-false keep mask.
	 */
	private static final int SMALLEST_DRAGON_TEXTURE = 128 * 128;
	/**
	 * Scales the swirl size, so smaller values give finer marbling.
	 */
	private static final double MARBLE_SCALE = .45;
	/**
	 * RGB distance from the eye median above which an eye pixel counts as distinct.
	 */
	private static final double EYE_CONTRAST = 60;

	// Pixels are packed with red in the lowest byte, then green, blue and alpha.
	private static int red(int p)
	{
		return p & 0xFF;
	}

	private static int green(int p)
	{
		return p >> 8 & 0xFF;
	}

	private static int blue(int p)
	{
		return p >> 16 & 0xFF;
	}

	private static int alpha(int p)
	{
		// An unsigned shift returns 0–255 without sign extension, so no mask is needed.
		return p >>> 24;
	}

	private static double lum(int p)
	{
		// Rec. 601 luma weights, giving a value from 0 to 255.
		return .299 * red(p) + .587 * green(p) + .114 * blue(p);
	}

	private static boolean vivid(int p)
	{
		int max = max(red(p), max(green(p), blue(p)));
		int min = min(red(p), min(green(p), blue(p)));
		// Needs a chroma over 80 and a brightest channel over 60; for example (200,100,50) passes
		// and (100,60,40) fails on chroma.
		return alpha(p) > 0 && max - min > 80 && max > 60;
	}

	private static boolean[] skinMask(int[] base, boolean[] keep)
	{
		boolean[] mask = new boolean[base.length];
		for (int i = 0; i < base.length; i++)
		{
			// A null keep treats every opaque pixel as skin.
			mask[i] = alpha(base[i]) > 0 && (keep == null || !keep[i]);
		}
		return mask;
	}

	/**
	 * Returns the pixels to protect from recolouring: distinct eye pixels, plus each small vivid
	 * patch (all of them when eyes is null, only mouth-like ones near the low-z end otherwise).
	 * positions must hold 3 floats per pixel when it is not null.
	 */
	public static boolean[] features(int[] base, int width, int height,
		boolean[] eyes, float[] positions)
	{
		boolean[] keep = new boolean[base.length];
		// Small textures with no eye mask have nothing protected.
		if (eyes == null && base.length < SMALLEST_DRAGON_TEXTURE)
		{
			return keep;
		}
		// Starting at the lowest double makes the mouth test fail unless a real z span is found.
		double headLimit = -Double.MAX_VALUE;
		if (positions != null)
		{
			double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
			for (int i = 0; i < base.length; i++)
			{
				if (alpha(base[i]) != 0 && !Float.isNaN(positions[i * 3]))
				{
					low = min(low, positions[i * 3 + 2]);
					high = max(high, positions[i * 3 + 2]);
				}
			}
			// With no span (all z equal, or nothing mapped) headLimit stays at its start value.
			if (high > low)
			{
				// Example: z running from 0 to 50 gives a limit of 10.
				headLimit = low + (high - low) * HEAD_SHARE;
			}
		}
		if (eyes != null)
		{
			// Distinct eye pixels are copied in first, and the patch pass only adds more true
			// entries.
			boolean[] own = distinctEyes(base, eyes);
			for (int i = 0; i < keep.length; i++)
			{
				keep[i] = own[i];
			}
		}
		// The opaque count scales the mouth size limit below.
		int solid = 0;
		for (int p : base)
		{
			if (alpha(p) > 0)
			{
				solid++;
			}
		}
		// Per-channel medians in red, green, blue order.
		double[] body = middleColour(base);
		boolean[] seen = new boolean[base.length];
		// seen is shared by all patches, so each pixel is enqueued at most once overall and
		// base.length slots are enough.
		int[] queue = new int[base.length];
		// Flood-fill each patch of vivid pixels and protect the small ones.
		for (int start = 0; start < base.length; start++)
		{
			if (seen[start] || !vivid(base[start]))
			{
				continue;
			}
			int head = 0, tail = 0;
			queue[tail++] = start;
			seen[start] = true;
			while (head < tail)
			{
				int i = queue[head++];
				// 4-neighbourhood; -1 marks a neighbour past the image edge.
				int x = i % width, y = i / width;
				int[] next = {
					x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1,
					y > 0 ? i - width : -1, y < height - 1 ? i + width : -1
				};
				for (int n : next)
				{
					if (n >= 0 && !seen[n] && vivid(base[n]))
					{
						seen[n] = true;
						queue[tail++] = n;
					}
				}
			}
			// After the fill, tail is the patch size and queue[0..tail) holds its pixels.
			if (tail > SMALL_FEATURE)
			{
				continue;
			}
			// With no eye mask every small vivid patch is protected and the summing loop is
			// skipped.
			boolean protect = eyes == null;
			int mapped = 0;
			double z = 0, red = 0, green = 0, blue = 0;
			for (int k = 0; k < tail && !protect; k++)
			{
				int i = queue[k];
				red += red(base[i]);
				green += green(base[i]);
				blue += blue(base[i]);
				if (positions != null && !Float.isNaN(positions[i * 3]))
				{
					mapped++;
					z += positions[i * 3 + 2];
				}
			}
			red /= tail;
			green /= tail;
			blue /= tail;
			// Mouth-like means clearly reddish and not too dark.
			boolean mouthy = red > green * 1.4 && red > blue * 1.2
				&& .299 * red + .587 * green + .114 * blue > 70;
			double dr = red - body[0], dg = green - body[1], db = blue - body[2];
			// 3600 is 60 squared, a distance of more than 60 from the body median.
			boolean standsOut = dr * dr + dg * dg + db * db > 3600;
			// Example: 2000 opaque pixels allow patches up to 40; 10000 allow 200, where
			// SMALL_FEATURE becomes the real cap.
			boolean small = tail <= max(MOUTH_MIN, solid / 50);
			// mapped > 0 keeps z / mapped defined.
			if (!protect && mouthy && standsOut && small && tail >= MOUTH_MIN && mapped > 0
				&& z / mapped <= headLimit)
			{
				protect = true;
			}
			if (protect)
			{
				for (int k = 0; k < tail; k++)
				{
					keep[queue[k]] = true;
				}
			}
		}
		return keep;
	}

	/**
	 * Marks opaque eye pixels whose colour lies more than EYE_CONTRAST from the per-channel median
	 * of all opaque eye pixels. eyeMask must be at least as long as pixels.
	 */
	public static boolean[] distinctEyes(int[] pixels, boolean[] eyeMask)
	{
		boolean[] out = new boolean[pixels.length];
		List<Integer> inside = new ArrayList<>();
		for (int i = 0; i < pixels.length; i++)
		{
			if (eyeMask[i] && alpha(pixels[i]) > 0)
			{
				inside.add(i);
			}
		}
		if (inside.isEmpty())
		{
			// An empty or fully transparent eye area yields an all-false mask.
			return out;
		}
		int[] middle = new int[3];
		for (int channel = 0; channel < 3; channel++)
		{
			int c = channel;
			// Shift c*8 picks red, green, then blue in the low-first packing.
			int[] values = inside.stream().mapToInt(index -> pixels[index]
				>> (c * 8) & 0xFF).sorted().toArray();
			// For even counts this takes the upper of the two middle values.
			middle[channel] = values[values.length / 2];
		}
		for (int i : inside)
		{
			double dr = red(pixels[i]) - middle[0];
			double dg = green(pixels[i]) - middle[1];
			double db = blue(pixels[i]) - middle[2];
			// Comparing squared distances avoids a square root.
			out[i] = dr * dr + dg * dg + db * db > EYE_CONTRAST * EYE_CONTRAST;
		}
		return out;
	}

	/**
	 * Per-channel medians over opaque pixels, taken independently, so the result may be a colour
	 * no pixel has. All zeros when nothing is opaque.
	 */
	private static double[] middleColour(int[] pixels)
	{
		int count = 0;
		for (int p : pixels)
		{
			if (alpha(p) > 0)
			{
				count++;
			}
		}
		double[] out = new double[3];
		if (count == 0)
		{
			return out;
		}
		for (int channel = 0; channel < 3; channel++)
		{
			int[] values = new int[count];
			int n = 0;
			for (int p : pixels)
			{
				if (alpha(p) > 0)
				{
					values[n++] = (p >> (channel * 8)) & 0xFF;
				}
			}
			Arrays.sort(values);
			out[channel] = values[count / 2];
		}
		return out;
	}

	/**
	 * Returns a hue angle in radians in (-π, π] for coloured pixels. Near-grey pixels (chroma
	 * under 30) get -10, which sorts before every real hue.
	 */
	private static double hue(int p)
	{
		int max = max(red(p), max(green(p), blue(p)));
		int min = min(red(p), min(green(p), blue(p)));
		if (max - min < 30)
		{
			return -10;
		}
		return atan2(sqrt(3) * (green(p) - blue(p)), 2 * red(p) - green(p) - blue(p));
	}

	/**
	 * Builds a GROUPS×STEPS×RGB table: skin pixels are sorted by hue and cut into four equal
	 * slices, then each slice is sorted by luminance and averaged into 64 runs.
	 */
	private static int[][][] palette(int[] texture, int width, boolean[] keep)
	{
		boolean[] body = skinMask(texture, keep);
		Integer[] pixels = IntStream.range(0, texture.length).filter(index -> body[index])
			.mapToObj(index -> texture[index]).toArray(Integer[]::new);
		int[][][] palette = new int[GROUPS][STEPS][3];
		if (pixels.length == 0)
		{
			// No skin pixels gives an all-black palette.
			return palette;
		}
		Arrays.sort(pixels, (x, y) -> Double.compare(hue(x), hue(y)));
		for (int group = 0; group < GROUPS; group++)
		{
			int start = group * pixels.length / GROUPS;
			// max(start + 1, …) keeps every slice non-empty. With 2 pixels the slices are [0,1),
			// [0,1), [1,2), [1,2).
			int end = max(start + 1, (group + 1) * pixels.length / GROUPS);
			Integer[] family = Arrays.copyOfRange(pixels, start, min(end, pixels.length));
			Arrays.sort(family, (x, y) -> Double.compare(lum(x), lum(y)));
			for (int i = 0; i < STEPS; i++)
			{
				int from = i * family.length / STEPS;
				// Same rule per step. With a 10-pixel slice, step 0 averages pixel 0, step 63
				// averages pixel 9, and neighbouring steps repeat pixels.
				int to = max(from + 1, (i + 1) * family.length / STEPS);
				int red = 0, green = 0, blue = 0;
				for (int k = from; k < to; k++)
				{
					// The min guard keeps k in range.
					int p = family[min(k, family.length - 1)];
					red += red(p);
					green += green(p);
					blue += blue(p);
				}
				// Integer division truncates the averages.
				palette[group][i][0] = red / (to - from);
				palette[group][i][1] = green / (to - from);
				palette[group][i][2] = blue / (to - from);
			}
		}
		return palette;
	}

	/**
	 * Maps family in [0,1] across the hue groups and interpolates between two neighbours. Example:
	 * 0.5 gives position 1.5, a half mix of groups 1 and 2; 1.0 gives low 2 with f 1, which is
	 * pure group 3.
	 */
	private static double pick(int[][][] palette, double family, int step, int channel)
	{
		double position = family * (GROUPS - 1);
		int low = min(GROUPS - 2, (int) position);
		double f = position - low;
		return palette[low][step][channel] * (1 - f) + palette[low + 1][step][channel] * f;
	}

	/**
	 * Value noise: hashed lattice values at the 8 cube corners mixed trilinearly with smoothstep
	 * weights. The weights sum to 1, so the result stays in [0,1). The seed selects an independent
	 * field.
	 */
	private static double noise(long seed, double x, double y, double z)
	{
		int ix = (int) floor(x), iy = (int) floor(y), iz = (int) floor(z);
		double fx = smooth(x - ix), fy = smooth(y - iy), fz = smooth(z - iz);
		double sum = 0;
		for (int corner = 0; corner < 8; corner++)
		{
			// Each bit of corner picks the +0 or +1 lattice coordinate on one axis.
			int cx = corner & 1, cy = (corner >> 1) & 1, cz = corner >> 2;
			double weight = (cx == 1 ? fx : 1 - fx) * (cy == 1 ? fy : 1 - fy)
				* (cz == 1 ? fz : 1 - fz);
			sum += weight * lattice(seed, ix + cx, iy + cy, iz + cz);
		}
		return sum;
	}

	// Hashes a lattice point to a value in [0, 1).
	private static double lattice(long seed, int x, int y, int z)
	{
		// XORs the seed with each coordinate times its own odd constant; the shift-multiply rounds
		// below scatter the bits.
		long h = seed ^ x * -7046029254386353131L ^ y * -4417276706812531889L
			^ z * 1609587929392839161L;
		h = (h ^ h >>> 30) * -4658895280553007687L;
		h = (h ^ h >>> 27) * -7723592293110705685L;
		h ^= h >>> 31;
		// The top 53 bits times 2^-53 fill a double's mantissa exactly.
		return (h >>> 11) * (1.0 / (1L << 53));
	}

	/**
	 * Longest x/y/z extent of the mapped points divided by 5, never below 1. Example: a 40-unit
	 * body gives 8. If nothing is mapped every span is -∞, so the result is 1.
	 */
	private static double swirlSize(float[] positions)
	{
		double longest = 0;
		for (int axis = 0; axis < 3; axis++)
		{
			double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
			for (int i = axis; i < positions.length; i += 3)
			{
				if (!Float.isNaN(positions[i]))
				{
					low = min(low, positions[i]);
					high = max(high, positions[i]);
				}
			}
			longest = max(longest, high - low);
		}
		return max(1, longest / 5);
	}

	private static double clamp(double v)
	{
		return max(0, min(1, v));
	}

	/**
	 * Local contrast per skin pixel (luma minus the mean luma of skin in the 9×9 window), turned
	 * into a rank fraction in [0,1) among all skin pixels. count is at least 1 because the pixel
	 * itself is skin.
	 */
	private static double[] detail(int[] base, boolean[] skin, int width, int height)
	{
		double[] value = new double[base.length];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int i = y * width + x;
				if (!skin[i])
				{
					continue;
				}
				double sum = 0;
				int count = 0;
				for (int dy = max(0, y - BLUR); dy <= min(height - 1, y + BLUR); dy++)
				{
					for (int dx = max(0, x - BLUR); dx <= min(width - 1, x + BLUR); dx++)
					{
						int at = dy * width + dx;
						if (skin[at])
						{
							sum += lum(base[at]);
							count++;
						}
					}
				}
				value[i] = lum(base[i]) - sum / count;
			}
		}
		double[] sorted = new double[base.length];
		int n = 0;
		for (int i = 0; i < base.length; i++)
		{
			if (skin[i])
			{
				sorted[n++] = value[i];
			}
		}
		Arrays.sort(sorted, 0, n);
		double[] rank = new double[base.length];
		for (int i = 0; i < base.length; i++)
		{
			if (skin[i])
			{
				// Every value is present in sorted, so at is never negative. Tied values may land
				// on any of their indices.
				int at = Arrays.binarySearch(sorted, 0, n, value[i]);
				rank[i] = max(0, at) / (double) n;
			}
		}
		return rank;
	}

	/**
	 * Smoothstep 3t²−2t³, which maps 0, 0.5 and 1 to themselves with flat ends.
	 */
	private static double smooth(double t)
	{
		return t * t * (3 - 2 * t);
	}

	/**
	 * Recolours skin from two parent palettes. Noise decides how far each pixel leans dark or
	 * light, a second noise picks the hue group, and local contrast picks the luminance step. Kept
	 * and transparent pixels stay as in base.
	 */
	public static int[] marble(int[] base, int width, int height,
		int[] dark, int darkWidth, int[] light, int lightWidth, double lightShare,
		long seed, float[] positions, boolean[] keep, boolean[] darkKeep,
		boolean[] lightKeep)
	{
		int[][][] darkColours = palette(dark, darkWidth, darkKeep);
		int[][][] lightColours = palette(light, lightWidth, lightKeep);
		boolean[] skin = skinMask(base, keep);
		double[] rank = detail(base, skin, width, height);
		// swirl is the noise wavelength; in 2D it is 40 × 0.45 = 18 pixels.
		double swirl = (positions == null ? CELL : swirlSize(positions)) * MARBLE_SCALE;
		double[] marbling = new double[base.length], sorted = new double[base.length];
		int n = 0;
		for (int i = 0; i < base.length; i++)
		{
			if (!skin[i])
			{
				continue;
			}
			// Unmapped pixels get NaN here and are left out of the quantiles.
			double[] p = point(i, width, positions, swirl);
			if (p == null)
			{
				marbling[i] = Double.NaN;
				continue;
			}
			// Two octaves, the finer at 2.3× frequency with an offset seed.
			marbling[i] = .65 * noise(seed, p[0], p[1], p[2])
				+ .35 * noise(seed + 7, p[0] * 2.3, p[1] * 2.3, p[2] * 2.3);
			sorted[n++] = marbling[i];
		}
		Arrays.sort(sorted, 0, n);
		// Maps lightShare from [0,1] to 0.3–0.7 of the area on the light side.
		double lightPortion = .3 + .4 * clamp(lightShare);
		// Example: n = 1000 and a portion of 0.5 put the threshold at sorted[500], the median.
		double threshold = n == 0 ? .5
			: sorted[min(n - 1, (int) (n * (1 - lightPortion)))];
		// Transition width is 30% of the 10th–90th percentile spread, at least 0.01, so the blend
		// stays soft whatever the noise range.
		double edge = n == 0 ? .05
			: max(.01, (sorted[(int) (n * .9)] - sorted[(int) (n * .1)]) * .3);
		int[] out = base.clone();
		for (int i = 0; i < base.length; i++)
		{
			if (!skin[i])
			{
				continue;
			}
			double[] p = point(i, width, positions, swirl);
			// t is 0.5 at the threshold and reaches 0 or 1 half an edge away. Unmapped skin uses
			// lightPortion as a fixed mix.
			double t = Double.isNaN(marbling[i]) ? lightPortion
				: smooth(clamp((marbling[i] - threshold) / edge + .5));
			// ~seed gives a third field; the ×2 stretch about 0.5, then clamped, widens the spread
			// of hue groups.
			double family = p == null ? .5
				: clamp((noise(~seed, p[0], p[1], p[2]) - .5) * 2 + .5);
			// Pixels with higher local contrast rank draw brighter palette steps.
			int step = min(STEPS - 1, (int) (rank[i] * STEPS));
			int colour = 0;
			for (int channel = 0; channel < 3; channel++)
			{
				double d = pick(darkColours, family, step, channel);
				double l = pick(lightColours, family, step, channel);
				// The mix lies between two 0–255 values, so no channel overflows its byte.
				colour |= ((int) round(d + (l - d) * t)) << (channel * 8);
			}
			out[i] = (alpha(base[i]) << 24) | colour;
		}
		return out;
	}

	/**
	 * Generalises marble to any number of parents. Palettes are ordered darkest to lightest, each
	 * gets a band of the marbling rank sized by its weight, and neighbouring bands blend across a
	 * soft edge. weights must have at least as many entries as textures.
	 */
	public static int[] marbleMix(int[] base, int width, int height,
		List<int[]> textures, List<Integer> widths, List<boolean[]> keeps, double[] weights,
		long seed, float[] positions, boolean[] keep)
	{
		int count = textures.size();
		if (count == 0)
		{
			return base.clone();
		}
		int[][][][] palettes = new int[count][][][];
		double[] lightness = new double[count];
		for (int k = 0; k < count; k++)
		{
			palettes[k] = palette(textures.get(k), widths.get(k), keeps.get(k));
			double sum = 0;
			// Summed luma over the whole table; only the order it gives is used.
			for (int[][] family : palettes[k])
			{
				for (int[] step : family)
				{
					sum += .299 * step[0] + .587 * step[1] + .114 * step[2];
				}
			}
			lightness[k] = sum;
		}
		Integer[] order = new Integer[count];
		for (int k = 0; k < count; k++)
		{
			order[k] = k;
		}
		// order[k] is the texture index of the k-th darkest palette.
		Arrays.sort(order, (x, y) -> Double.compare(lightness[x], lightness[y]));
		double total = 0;
		for (double w : weights)
		{
			total += max(0, w);
		}
		double[] bounds = new double[count];
		double smallest = 1, running = 0;
		for (int k = 0; k < count; k++)
		{
			// Negative weights count as 0, and an all-zero total gives equal shares. Example:
			// weights {1,3} in dark-to-light order give bounds 0.25 and 1.
			double share = total <= 0 ? 1.0 / count
				: max(0, weights[order[k]]) / total;
			running += share;
			bounds[k] = running;
			if (share > 0)
			{
				smallest = min(smallest, share);
			}
		}
		// Forces the last bound to exactly 1 in case the running sum rounds below it.
		bounds[count - 1] = 1;
		// Example: a smallest share of 0.25 gives 0.2, capped to 0.06.
		double edge = max(.004, min(.06, smallest * .8));
		boolean[] skin = skinMask(base, keep);
		double[] rank = detail(base, skin, width, height);
		double swirl = (positions == null ? CELL : swirlSize(positions)) * MARBLE_SCALE;
		double[] marbling = new double[base.length];
		List<Integer> placed = new ArrayList<>();
		for (int i = 0; i < base.length; i++)
		{
			if (!skin[i])
			{
				continue;
			}
			double[] p = point(i, width, positions, swirl);
			if (p == null)
			{
				marbling[i] = Double.NaN;
				continue;
			}
			marbling[i] = .65 * noise(seed, p[0], p[1], p[2])
				+ .35 * noise(seed + 7, p[0] * 2.3, p[1] * 2.3, p[2] * 2.3);
			placed.add(i);
		}
		// Ranking by marbling makes each band cover its weight's share of mapped skin whatever the
		// noise distribution.
		placed.sort((x, y) -> Double.compare(marbling[x], marbling[y]));
		double[] along = new double[base.length];
		Arrays.fill(along, .5);
		for (int n = 0; n < placed.size(); n++)
		{
			// (n + .5)/size centres each pixel in its slot; unmapped skin keeps 0.5.
			along[placed.get(n)] = (n + .5) / placed.size();
		}
		int[] out = base.clone();
		for (int i = 0; i < base.length; i++)
		{
			if (!skin[i])
			{
				continue;
			}
			double r = along[i];
			int band = 0;
			// Finds the first band whose upper bound is at least r.
			while (band < count - 1 && r > bounds[band])
			{
				band++;
			}
			int from = band, to = band;
			double t = 0;
			// Example: bounds[0] 0.25, edge 0.06 and r 0.24 give t = smooth(0.333), about 0.26
			// toward the next band.
			if (band < count - 1 && r > bounds[band] - edge / 2)
			{
				to = band + 1;
				t = smooth(clamp((r - bounds[band]) / edge + .5));
			}
			else if (band > 0 && r < bounds[band - 1] + edge / 2)
			{
				from = band - 1;
				t = smooth(clamp((r - bounds[band - 1]) / edge + .5));
			}
			double[] p = point(i, width, positions, swirl);
			double family = p == null ? .5
				: clamp((noise(~seed, p[0], p[1], p[2]) - .5) * 2 + .5);
			int step = min(STEPS - 1, (int) (rank[i] * STEPS));
			int colour = 0;
			for (int channel = 0; channel < 3; channel++)
			{
				double c0 = pick(palettes[order[from]], family, step, channel);
				double c1 = pick(palettes[order[to]], family, step, channel);
				colour |= ((int) round(c0 + (c1 - c0) * t)) << (channel * 8);
			}
			out[i] = (alpha(base[i]) << 24) | colour;
		}
		return out;
	}

	/**
	 * Rotates the hue of each lit glow pixel and brightens it by boost, skipping eyes. When boost
	 * ≥ 0.35 and positions exist it then adds a dim halo. Works in place.
	 */
	public static void driftGlow(int[] glow, int[] base, int width, double hue,
		double boost, boolean[] eyes, float[] positions)
	{
		for (int i = 0; i < glow.length; i++)
		{
			int p = glow[i];
			if (alpha(p) == 0 || eyes != null && eyes[i])
			{
				continue;
			}
			// Repacks into 0xRRGGBB, the order hueOf expects.
			int rgb = (red(p) << 16) | (green(p) << 8) | blue(p);
			double[] hs = hueOf(rgb);
			double value = max(red(p), max(green(p), blue(p))) / 255.0;
			if (value <= 0)
			{
				continue;
			}
			// The double modulo keeps the shifted hue in [0,360) for negative shifts.
			int turned = fromHue(((hs[0] + hue) % 360 + 360) % 360,
				min(1, hs[1] * (1 + boost * .2)));
			double bright = min(1, value * (1 + boost));
			// fromHue returns 0xRRGGBB, so its low byte (blue) goes to bits 16–23 and its high
			// byte (red) to the low byte, restoring pixel order.
			glow[i] = (alpha(p) << 24)
				| ((int) round((turned & 0xFF) * bright) << 16)
				| ((int) round((turned >> 8 & 0xFF) * bright) << 8)
				| (int) round((turned >> 16 & 0xFF) * bright);
		}
		if (boost < .35 || positions == null)
		{
			return;
		}
		// Spread a dim halo onto unlit body pixels that touch a lit one in 3D.
		int[] halo = glow.clone();
		// Example: boost 0.5 gives 0.2; strength reaches its 0.6 cap at boost 1.
		double strength = min(.6, (boost - .25) * .8);
		int height = glow.length / width;
		for (int i = 0; i < glow.length; i++)
		{
			if (alpha(glow[i]) > 0 || alpha(base[i]) == 0
				|| Float.isNaN(positions[i * 3]))
			{
				continue;
			}
			int x = i % width, y = i / width;
			for (int n : new int[]{x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1,
				y > 0 ? i - width : -1, y < height - 1 ? i + width : -1})
			{
				if (n < 0 || alpha(glow[n]) == 0 || Float.isNaN(positions[n * 3]))
				{
					continue;
				}
				double dx = positions[i * 3] - positions[n * 3];
				double dy = positions[i * 3 + 1] - positions[n * 3 + 1];
				double dz = positions[i * 3 + 2] - positions[n * 3 + 2];
				// 2.25 is 1.5 squared. Neighbours that are adjacent in the texture but far apart
				// in 3D, such as across a seam, are ignored.
				if (dx * dx + dy * dy + dz * dz > 2.25)
				{
					continue;
				}
				int q = glow[n];
				// An opaque copy of the first close lit neighbour, scaled by strength with channel
				// order kept.
				halo[i] = 0xFF000000
					| ((int) (blue(q) * strength) << 16)
					| ((int) (green(q) * strength) << 8)
					| (int) (red(q) * strength);
				break;
			}
		}
		System.arraycopy(halo, 0, glow, 0, glow.length);
	}

	/**
	 * Takes right where the mapped x is positive; left everywhere else, including x ≤ 0 and
	 * unmapped pixels. Null positions returns a copy of left.
	 */
	public static int[] chimera(int[] left, int[] right, float[] positions)
	{
		int[] out = left.clone();
		if (positions == null)
		{
			return out;
		}
		for (int i = 0; i < out.length; i++)
		{
			if (!Float.isNaN(positions[i * 3]) && positions[i * 3] > 0)
			{
				out[i] = right[i];
			}
		}
		return out;
	}

	/**
	 * Limits the mask to one side of x = 0 and drops unmapped pixels. With null positions the
	 * whole mask goes to the left side and the right side is empty.
	 */
	public static boolean[] side(boolean[] mask, float[] positions, boolean right)
	{
		boolean[] out = new boolean[mask.length];
		if (positions == null)
		{
			return right ? out : mask.clone();
		}
		for (int i = 0; i < mask.length; i++)
		{
			out[i] = mask[i] && !Float.isNaN(positions[i * 3])
				&& (positions[i * 3] > 0) == right;
		}
		return out;
	}

	/**
	 * Noise coordinates scaled by swirl. abs(x) mirrors patterns across x = 0 so both sides match.
	 * Returns null for unmapped pixels.
	 */
	private static double[] point(int i, int width, float[] positions, double swirl)
	{
		if (positions == null)
		{
			return new double[]{(i % width) / swirl, (i / width) / swirl, 0};
		}
		if (Float.isNaN(positions[i * 3]))
		{
			return null;
		}
		return new double[]{
			abs(positions[i * 3]) / swirl,
			positions[i * 3 + 1] / swirl, positions[i * 3 + 2] / swirl
		};
	}

	private static boolean glows(int p)
	{
		// Lit means opaque with a brightest channel over 16.
		return alpha(p) > 0 && max(red(p), max(green(p), blue(p))) > 16;
	}

	/**
	 * Lit glow pixels over opaque texture pixels, capped at 1; 0 when nothing is opaque.
	 */
	public static double glowCoverage(int[] texture, int[] glow)
	{
		int body = 0, lit = 0;
		for (int p : texture)
		{
			if (alpha(p) > 0)
			{
				body++;
			}
		}
		for (int p : glow)
		{
			if (glows(p))
			{
				lit++;
			}
		}
		return body == 0 ? 0 : min(1, (double) lit / body);
	}

	/**
	 * Copies lit parent glow onto opaque pixels and leaves the rest of out unchanged.
	 */
	public static void copyGlow(int[] out, int[] base, int[] parentGlow)
	{
		for (int i = 0; i < out.length; i++)
		{
			if (alpha(base[i]) > 0 && glows(parentGlow[i]))
			{
				out[i] = parentGlow[i];
			}
		}
	}

	/**
	 * Sprinkles parent glow colours over roughly coverage of the opaque pixels. A fine noise picks
	 * where, and a coarser noise indexes the hue-sorted colours so neighbouring flecks share hues.
	 */
	public static void speckleGlow(int[] out, int[] base, int width,
		int[] parentGlow, double coverage, long seed, float[] positions)
	{
		Integer[] colours = Arrays.stream(parentGlow).filter(BlendMath::glows)
			.boxed().toArray(Integer[]::new);
		if (colours.length == 0 || coverage <= 0)
		{
			return;
		}
		Arrays.sort(colours, (x, y) -> Double.compare(hue(x), hue(y)));
		// Fleck size is 4 pixels in 2D, otherwise swirl/7 but at least 0.7.
		double fleck = positions == null ? 4 : max(.7, swirlSize(positions) / 7);
		double[] value = new double[base.length], sorted = new double[base.length];
		int n = 0;
		for (int i = 0; i < base.length; i++)
		{
			if (alpha(base[i]) == 0)
			{
				continue;
			}
			double x = i % width, y = i / width, z = 0;
			if (positions != null)
			{
				if (Float.isNaN(positions[i * 3]))
				{
					continue;
				}
				x = abs(positions[i * 3]);
				y = positions[i * 3 + 1];
				z = positions[i * 3 + 2];
			}
			value[i] = noise(seed, x / fleck, y / fleck, z / fleck);
			sorted[n++] = value[i];
		}
		if (n == 0)
		{
			return;
		}
		Arrays.sort(sorted, 0, n);
		// Example: coverage 0.2 with n = 1000 gives sorted[800]; the clamp keeps the index valid
		// for coverage above 1.
		double threshold = sorted[max(0, min(n - 1, (int) (n * (1 - coverage))))];
		double swirl = positions == null ? CELL : swirlSize(positions);
		for (int i = 0; i < base.length; i++)
		{
			// value[i] stays 0 for skipped pixels, so value ≤ 0 also excludes unmapped ones.
			if (alpha(base[i]) == 0 || value[i] <= 0 || value[i] < threshold)
			{
				continue;
			}
			double x = positions == null ? i % width : abs(positions[i * 3]);
			double y = positions == null ? i / width : positions[i * 3 + 1];
			double z = positions == null ? 0 : positions[i * 3 + 2];
			double pick = clamp((noise(~seed, x / swirl, y / swirl, z / swirl) - .5) * 2 + .5);
			// The last colour is chosen only when pick is exactly 1.
			out[i] = colours[(int) (pick * (colours.length - 1))];
		}
	}

	/**
	 * Replaces skin colour with a dark-to-light gradient by relative luma. dark and light hold
	 * red, green, blue at indices 0–2.
	 */
	public static void tint(int[] pixels, boolean[] keep, int[] dark, int[] light)
	{
		boolean[] skin = skinMask(pixels, keep);
		double low = 255, high = 0;
		for (int i = 0; i < pixels.length; i++)
		{
			if (skin[i])
			{
				low = min(low, lum(pixels[i]));
				high = max(high, lum(pixels[i]));
			}
		}
		// A floor of 1 prevents division by zero on flat skin.
		double range = max(1, high - low);
		for (int i = 0; i < pixels.length; i++)
		{
			if (!skin[i])
			{
				continue;
			}
			// The square root lifts midtones: a pixel a quarter of the way up the range gets t =
			// 0.5.
			double t = sqrt((lum(pixels[i]) - low) / range);
			int colour = 0;
			for (int channel = 0; channel < 3; channel++)
			{
				colour |= ((int) (dark[channel] + (light[channel] - dark[channel]) * t))
					<< (channel * 8);
			}
			pixels[i] = (alpha(pixels[i]) << 24) | colour;
		}
	}

	/**
	 * Turns patches where the noise exceeds 0.56 near-white, keeping some shading.
	 */
	public static void piebald(int[] pixels, int width, long seed, float[] positions)
	{
		double size = positions == null ? CELL : swirlSize(positions) * .8;
		for (int i = 0; i < pixels.length; i++)
		{
			if (!patternable(pixels, i, positions))
			{
				continue;
			}
			double x = positions == null ? i % width : abs(positions[i * 3]);
			double y = positions == null ? i / width : positions[i * 3 + 1];
			double z = positions == null ? 0 : positions[i * 3 + 2];
			if (noise(seed + 41, x / size, y / size, z / size) > .56)
			{
				// Maps luma 0–255 onto 215–255.
				int shade = (int) (215 + 40 * lum(pixels[i]) / 255);
				pixels[i] = (alpha(pixels[i]) << 24) | (shade << 16) | (shade << 8) | shade;
			}
		}
	}

	/**
	 * Darkens bands where a sine along z, shifted by x and warped by noise, exceeds 0.45.
	 */
	public static void stripes(int[] pixels, int width, long seed, float[] positions)
	{
		double size = positions == null ? 18 : swirlSize(positions) * .55;
		for (int i = 0; i < pixels.length; i++)
		{
			if (!patternable(pixels, i, positions))
			{
				continue;
			}
			double x = positions == null ? i % width : abs(positions[i * 3]);
			double y = positions == null ? i / width : positions[i * 3 + 1];
			double z = positions == null ? i / width : positions[i * 3 + 2];
			double wave = (noise(seed + 97, x / size, y / size, z / size) - .5) * 3;
			if (sin(z / size * PI * 2 + x / size + wave) > .45)
			{
				int p = pixels[i];
				// Each channel drops to 40%, for example 200 to 80, staying in place.
				pixels[i] = (alpha(p) << 24) | (blue(p) * 2 / 5 << 16)
					| (green(p) * 2 / 5 << 8) | (red(p) * 2 / 5);
			}
		}
	}

	private static boolean patternable(int[] pixels, int i, float[] positions)
	{
		// Vivid pixels are left out, so features keep their colour.
		return alpha(pixels[i]) > 0 && !vivid(pixels[i])
			&& (positions == null || !Float.isNaN(positions[i * 3]));
	}

	/**
	 * Recolours eye pixels that are both distinct and vivid with the given RGB, scaled by luma/130
	 * and clamped to 0.45–1.3. Example: luma 65 gives 0.5, so red 200 becomes 100.
	 */
	public static void eyes(int[] pixels, boolean[] eyeMask, int red, int green,
		int blue)
	{
		boolean[] iris = distinctEyes(pixels, eyeMask);
		for (int i = 0; i < pixels.length; i++)
		{
			if (!iris[i] || !vivid(pixels[i]))
			{
				continue;
			}
			double shade = max(.45, min(1.3, lum(pixels[i]) / 130));
			int r = (int) min(255, red * shade);
			int g = (int) min(255, green * shade);
			int b = (int) min(255, blue * shade);
			pixels[i] = (alpha(pixels[i]) << 24) | (b << 16) | (g << 8) | r;
		}
	}

	public static void spark(int[] glow, int[] base, float[] positions, long seed,
		int style, int rgb)
	{
		// Swaps 0xRRGGBB into the red-low pixel order.
		int colour = ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF);
		for (int i = 0; i < glow.length; i++)
		{
			if (alpha(base[i]) == 0 || Float.isNaN(positions[i * 3]))
			{
				continue;
			}
			double x = positions[i * 3], y = positions[i * 3 + 1], z = positions[i * 3 + 2];
			// Style 0 gives blobs, 1 gives bands along z, and any other value gives thin contour
			// lines where the noise is near 0.5. positions must not be null.
			boolean lit = switch (style)
			{
				case 0 -> noise(seed, x / 2.5, y / 2.5, z / 2.5) > .74;
				case 1 -> sin(z / 4 + noise(seed, x / 18, y / 18, z / 18) * 6) > .93;
				default -> abs(noise(seed, x / 9, y / 9, z / 9) - .5) < .018;
			};
			if (lit)
			{
				glow[i] = 0xFF000000 | colour;
			}
		}
	}

	/**
	 * Averages glow pixels whose brightest channel is at least 40 and returns 0xRRGGBB, or -1 when
	 * there are none.
	 */
	public static int meanColour(int[] glow)
	{
		long red = 0, green = 0, blue = 0, count = 0;
		for (int p : glow)
		{
			if (alpha(p) == 0 || max(red(p), max(green(p), blue(p))) < 40)
			{
				continue;
			}
			red += red(p);
			green += green(p);
			blue += blue(p);
			count++;
		}
		return count == 0 ? -1
			: (int) ((red / count << 16) | (green / count << 8) | blue / count);
	}

	/**
	 * HSV hue in degrees [0,360) and saturation for a 0xRRGGBB colour; greys give hue 0.
	 */
	private static double[] hueOf(int rgb)
	{
		double red = (rgb >> 16 & 0xFF) / 255.0;
		double green = (rgb >> 8 & 0xFF) / 255.0;
		double blue = (rgb & 0xFF) / 255.0;
		double max = max(red, max(green, blue));
		double min = min(red, min(green, blue));
		double delta = max - min, hue = 0;
		if (delta > 0)
		{
			if (max == red)
			{
				// Adding 6 before the modulo wraps negative values, such as when blue exceeds
				// green.
				hue = ((green - blue) / delta + 6) % 6;
			}
			else if (max == green)
			{
				hue = (blue - red) / delta + 2;
			}
			else
			{
				hue = (red - green) / delta + 4;
			}
		}
		return new double[]{hue * 60, max == 0 ? 0 : delta / max};
	}

	/**
	 * Merges glow colours into one. -1 entries and colours with saturation ≤ 0.25 are ignored. It
	 * returns -1 unless two hues are at least 30° apart, so an empty or single-hue list gives -1.
	 */
	public static int mixedGlow(List<Integer> colours)
	{
		List<double[]> hues = new ArrayList<>();
		for (int rgb : colours)
		{
			if (rgb >= 0 && hueOf(rgb)[1] > .25)
			{
				hues.add(hueOf(rgb));
			}
		}
		double furthest = 0, x = 0, y = 0, saturation = 0;
		for (double[] one : hues)
		{
			for (double[] two : hues)
			{
				double apart = abs(one[0] - two[0]);
				// Circular distance, so 350° and 10° are 20° apart.
				furthest = max(furthest, min(apart, 360 - apart));
			}
			x += cos(toRadians(one[0]));
			y += sin(toRadians(one[0]));
			saturation += one[1];
		}
		if (furthest < 30)
		{
			return -1;
		}
		// If the unit vectors cancel, as with hues 0° and 180°, it falls back to the first hue
		// plus 90°.
		double hue = hypot(x, y) < .05 ? hues.get(0)[0] + 90 : toDegrees(atan2(y, x));
		return fromHue((hue + 360) % 360, max(.6, saturation / hues.size()));
	}

	/**
	 * HSV to RGB at full value using k = (n + h/60) mod 6 for n = 5, 3, 1. Example: hue 0 and
	 * saturation 1 give red k=5 (term 0, so 255), green k=3 and blue k=1 (term 1, so 0), which is
	 * 0xFF0000.
	 */
	private static int fromHue(double hue, double saturation)
	{
		int[] out = new int[3];
		for (int i = 0; i < 3; i++)
		{
			double k = ((new int[]{5, 3, 1})[i] + hue / 60) % 6;
			out[i] = (int) round(255 * (1 - saturation * clamp(min(k, 4 - k))));
		}
		return (out[0] << 16) | (out[1] << 8) | out[2];
	}

	/**
	 * Gives every non-eye glow pixel the colour rgb, scaled by that pixel's brightest channel.
	 */
	public static void recolourGlow(int[] glow, int rgb, boolean[] eyes)
	{
		for (int i = 0; i < glow.length; i++)
		{
			int p = glow[i];
			if (alpha(p) == 0 || eyes != null && eyes[i])
			{
				continue;
			}
			double value = max(red(p), max(green(p), blue(p))) / 255.0;
			int red = (int) round((rgb >> 16 & 0xFF) * value);
			int green = (int) round((rgb >> 8 & 0xFF) * value);
			int blue = (int) round((rgb & 0xFF) * value);
			glow[i] = (alpha(p) << 24) | (blue << 16) | (green << 8) | red;
		}
	}

	/**
	 * Moves each channel halfway to grey, then scales by 0.92 and adds 20, so black becomes 20.
	 */
	public static void fade(int[] pixels)
	{
		for (int i = 0; i < pixels.length; i++)
		{
			int p = pixels[i];
			if (alpha(p) == 0)
			{
				continue;
			}
			double grey = lum(p);
			int red = (int) min(255, ((red(p) + grey) / 2.0) * .92 + 20);
			int green = (int) min(255, ((green(p) + grey) / 2.0) * .92 + 20);
			int blue = (int) min(255, ((blue(p) + grey) / 2.0) * .92 + 20);
			pixels[i] = (alpha(p) << 24) | (blue << 16) | (green << 8) | red;
		}
	}

	private static boolean onBody(int[] pixels, float[] positions, int i)
	{
		// Needs positions to be non-null.
		return alpha(pixels[i]) > 0 && !Float.isNaN(positions[i * 3]);
	}

	/**
	 * Returns {low, span} along one axis over body pixels. The span floor of 1e-6 keeps divisions
	 * finite even when nothing is on the body.
	 */
	private static double[] extent(int[] pixels, float[] positions, int axis)
	{
		double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
		for (int i = 0; i < pixels.length; i++)
		{
			if (onBody(pixels, positions, i))
			{
				low = min(low, positions[i * 3 + axis]);
				high = max(high, positions[i * 3 + axis]);
			}
		}
		return new double[]{low, max(1e-6, high - low)};
	}

	// Blends pixel p towards a 0xRRGGBB colour by the given amount.
	private static int towards(int p, int rgb, double amount)
	{
		int red = (int) round(red(p) + ((rgb >> 16 & 0xFF) - red(p)) * amount);
		int green = (int) round(green(p) + ((rgb >> 8 & 0xFF) - green(p)) * amount);
		int blue = (int) round(blue(p) + ((rgb & 0xFF) - blue(p)) * amount);
		// The result is in pixel order.
		return (alpha(p) << 24) | (blue << 16) | (green << 8) | red;
	}

	/**
	 * Adds dots within the lowest 30% of the z span, within 13% of that span from x = 0, and at
	 * least 35% up the y span. Dark pixels get one shade and the rest another, each blended 75%.
	 */
	public static void freckles(int[] pixels, float[] positions, long seed)
	{
		double[] along = extent(pixels, positions, 2);
		double[] up = extent(pixels, positions, 1);
		for (int i = 0; i < pixels.length; i++)
		{
			if (!onBody(pixels, positions, i))
			{
				continue;
			}
			double x = positions[i * 3], y = positions[i * 3 + 1], z = positions[i * 3 + 2];
			if ((z - along[0]) / along[1] > .3 || abs(x) > along[1] * .13
				|| (y - up[0]) / up[1] < .35)
			{
				continue;
			}
			if (noise(seed + 97, x / .7, y / .7, z / .7) > .74)
			{
				int shade = lum(pixels[i]) < 90 ? 0xC9A58A : 0x4A2A1C;
				pixels[i] = towards(pixels[i], shade, .75);
			}
		}
	}

	/**
	 * Blends toward a fixed colour with a smoothstep along z, from 0 at the low end to 75% at the
	 * high end.
	 */
	public static void gradient(int[] pixels, float[] positions)
	{
		double[] along = extent(pixels, positions, 2);
		for (int i = 0; i < pixels.length; i++)
		{
			if (!onBody(pixels, positions, i))
			{
				continue;
			}
			double t = clamp((positions[i * 3 + 2] - along[0]) / along[1]);
			pixels[i] = towards(pixels[i], 0xE4E2EA, .75 * smooth(t));
		}
	}

	/**
	 * Blends non-eye pixels by amount toward rgb scaled by luma, from 0.45× for black to 1.35× for
	 * white.
	 */
	public static void wash(int[] pixels, int rgb, double amount, boolean[] eyes)
	{
		for (int i = 0; i < pixels.length; i++)
		{
			if (alpha(pixels[i]) == 0 || eyes != null && eyes[i])
			{
				continue;
			}
			double shade = .45 + lum(pixels[i]) / 255 * .9;
			int tinted = (((int) min(255, (rgb >> 16 & 0xFF) * shade)) << 16)
				| (((int) min(255, (rgb >> 8 & 0xFF) * shade)) << 8)
				| (int) min(255, (rgb & 0xFF) * shade);
			pixels[i] = towards(pixels[i], tinted, amount);
		}
	}

	/**
	 * Silvers the upper 55% of the y span, ramping from 45% of the span to the top and fading out
	 * between |x| 5 and 12. Kept pixels are skipped.
	 */
	public static void silvering(int[] pixels, float[] positions, boolean[] keep)
	{
		double[] y = extent(pixels, positions, 1);
		double from = y[0] + y[1] * .45;
		for (int i = 0; i < pixels.length; i++)
		{
			if (!onBody(pixels, positions, i) || keep != null && keep[i])
			{
				continue;
			}
			double t = (positions[i * 3 + 1] - from) / (y[0] + y[1] - from);
			double side = abs(positions[i * 3]);
			// Example: |x| = 8 gives a factor of 1 − 3/7, about 0.57.
			t *= max(0, min(1, 1 - (side - 5) / 7));
			if (t <= 0)
			{
				continue;
			}
			double shade = .55 + lum(pixels[i]) / 255 * .6;
			int silver = (((int) min(255, 0xCD * shade)) << 16)
				| (((int) min(255, 0xD4 * shade)) << 8)
				| (int) min(255, 0xDE * shade);
			// Reaches its full 0.7 blend once t is 1/1.4, about 0.71.
			pixels[i] = towards(pixels[i], silver, min(1, t * 1.4) * .7);
		}
	}

	public static void cloudedEyes(int[] pixels, boolean[] eyeMask)
	{
		eyes(pixels, eyeMask, 0xB6, 0xC2, 0xCE);
		// The distinct mask is recomputed after recolouring, so it can differ from the one eyes
		// used.
		boolean[] iris = distinctEyes(pixels, eyeMask);
		for (int i = 0; i < pixels.length; i++)
		{
			if (iris[i])
			{
				pixels[i] = towards(pixels[i], 0xE4ECF2, .45);
			}
		}
	}

	/**
	 * Draws count short scars. Each scar is centred on a body pixel near x = 0 (within 8% of the z
	 * span), or anywhere on the body if none qualify, and has a random 3D direction. The same seed
	 * gives the same scars.
	 */
	public static void scars(int[] pixels, float[] positions, long seed, int count)
	{
		List<Integer> body = new ArrayList<>();
		for (int i = 0; i < pixels.length; i++)
		{
			if (onBody(pixels, positions, i))
			{
				body.add(i);
			}
		}
		if (body.isEmpty())
		{
			return;
		}
		double reach = extent(pixels, positions, 2)[1] * .08;
		List<Integer> middle = new ArrayList<>();
		for (int i : body)
		{
			if (abs(positions[i * 3]) <= reach)
			{
				middle.add(i);
			}
		}
		if (middle.isEmpty())
		{
			middle = body;
		}
		Random random = new Random(seed);
		for (int scar = 0; scar < count; scar++)
		{
			// Multiplied by 3, so it indexes positions directly.
			int centre = middle.get(random.nextInt(middle.size())) * 3;
			// Normalised Gaussian components give a direction spread evenly over the sphere; the
			// 1e-9 avoids dividing by zero.
			double dx = random.nextGaussian(), dy = random.nextGaussian(),
				dz = random.nextGaussian();
			double length = sqrt(dx * dx + dy * dy + dz * dz) + 1e-9;
			dx /= length;
			dy /= length;
			dz /= length;
			// Mark pixels close to a short segment through the centre point.
			for (int i : body)
			{
				double x = positions[i * 3] - positions[centre];
				double y = positions[i * 3 + 1] - positions[centre + 1];
				double z = positions[i * 3 + 2] - positions[centre + 2];
				// Clamping the projection to ±6 makes a segment 12 long with rounded ends.
				double along = max(-6, min(6, x * dx + y * dy + z * dz));
				double ex = x - dx * along, ey = y - dy * along, ez = z - dz * along;
				// 1.7 is the squared distance, a radius of about 1.3 units.
				if (ex * ex + ey * ey + ez * ez < 1.7)
				{
					int shade = lum(pixels[i]) < 90 ? 0xD79A94 : 0x6E2E2C;
					pixels[i] = towards(pixels[i], shade, .85);
				}
			}
		}
	}
}
