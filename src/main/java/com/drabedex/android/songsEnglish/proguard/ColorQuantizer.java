/*
 * Reduces a buffer of 3-byte pixels to a 256-entry palette by training 256 colour rows. Each
 * sampled pixel pulls its winning row toward its colour, and for a while also pulls that row's
 * neighbours by index. process runs the required order. learn trains the rows in values scaled by
 * 16, unbiasNetwork scales them back and tags each row with its index, buildNetIndex sorts by the
 * second component and builds a lookup, and getColormap writes the palette in tag order.
 * findClosest works only after buildNetIndex has run.
 */
package com.drabedex.android.songsEnglish.proguard;

class ColorQuantizer {
    /**
     * bias starts at 256 and grows by 64 each time a row is the plain closest match. Once it
     * reaches 1024, contest moves a 1/1024 share of it into frequency on each call.
     */
    protected int[] bias = new int[256];
    protected int decayDivisor;
    /**
     * A higher value favours a row in contest, since frequency >> 12 is subtracted from its
     * distance. The plain closest row loses 65536 on each call.
     */
    protected int[] frequency = new int[256];
    protected int length;
    /**
     * Filled by buildNetIndex: for each second-component value 0–255, the sorted row position
     * where findClosest starts its search.
     */
    protected int[] netIndex = new int[256];
    protected int[][] network;
    protected byte[] pixels;
    protected int[] radPower = new int[32];
    protected int sampleFactor;

    public ColorQuantizer(byte[] pixels, int length, int sampleFactor) {
        this.pixels = pixels;
        this.length = length;
        this.sampleFactor = sampleFactor;
        // Rows start as an even grey ramp in the ×16 scale. Row i gets (i << 12) / 256 = 16·i in
        // all three components, so row 10 is 160.
        this.network = new int[256][];
        for (int i = 0; i < 256; i++) {
            this.network[i] = new int[4];
            int[] netRow = this.network[i];
            int initVal = (i << 12) / 256;
            netRow[2] = initVal;
            netRow[1] = initVal;
            netRow[0] = initVal;
            this.bias[i] = 256;
            this.frequency[i] = 0;
        }
    }

    public byte[] getColormap() {
        byte[] colorMap = new byte[768];
        int[] index = new int[256];
        for (int i = 0; i < 256; i++) {
            // network[i][3] holds the row's index before sorting, so index maps that index to the
            // row's current sorted position.
            index[this.network[i][3]] = i;
        }
        int k = 0;
        int j = 0;
        // Writes three bytes per entry, 256 × 3 = 768, in original row order, so a palette index
        // equals the tag that findClosest returns.
        while (j < 256) {
            int netIndex = index[j];
            int k2 = k + 1;
            colorMap[k] = (byte) this.network[netIndex][0];
            k = k2 + 1;
            colorMap[k2] = (byte) this.network[netIndex][1];
            k2 = k + 1;
            colorMap[k] = (byte) this.network[netIndex][2];
            j++;
            k = k2;
        }
        return colorMap;
    }

    public void buildNetIndex() {
        int j = 0;
        int previousCol = 0;
        int startPos = 0;
        for (int i = 0; i < 256; i++) {
            int smallVal = this.network[i][1];
            int smallPos = i;
            for (j = i + 1; j < 256; j++) {
                if (this.network[j][1] < smallVal) {
                    smallPos = j;
                    smallVal = this.network[j][1];
                }
            }
            int[] tmp = this.network[smallPos];
            if (i != smallPos) {
                j = tmp[0];
                tmp[0] = this.network[i][0];
                this.network[i][0] = j;
                j = tmp[1];
                tmp[1] = this.network[i][1];
                this.network[i][1] = j;
                j = tmp[2];
                tmp[2] = this.network[i][2];
                this.network[i][2] = j;
                j = tmp[3];
                tmp[3] = this.network[i][3];
                this.network[i][3] = j;
            }
            // When the second component changes, the previous value's start is set to the middle
            // of its run, and any values skipped in between point at position i.
            if (smallVal != previousCol) {
                this.netIndex[previousCol] = (startPos + i) >> 1;
                j = previousCol + 1;
                while (j < smallVal) {
                    this.netIndex[j] = i;
                    j++;
                }
                previousCol = smallVal;
                startPos = i;
            }
        }
        this.netIndex[previousCol] = (startPos + 255) >> 1;
        for (int j2 = previousCol + 1; j2 < 256; j2++) {
            this.netIndex[j2] = 255;
        }
    }

    public void learn() {
        int i;
        int b;
        int radius;
        if (this.length < 1509) {
            this.sampleFactor = 1;
        }
        // Divisor for the learning-rate decay. For example, sampleFactor 10 gives (9/3)+30 = 33,
        // so each step alpha loses about 1/33.
        this.decayDivisor = ((this.sampleFactor - 1) / 3) + 30;
        byte[] bytePixels = this.pixels;
        int lengthCount = this.length;
        // pixelBound is the number of pixels trained on, and delta splits the run into about 100
        // decay steps. For example, 300000 bytes at sampleFactor 10 gives 10000 pixels, with a
        // decay every 100.
        int pixelBound = lengthCount / (this.sampleFactor * 3);
        int delta = pixelBound / 100;
        int radius2 = 32;
        for (i = 0; i < 32; i++) {
            // Initial weights for radius 32. Distance 0 gives 1024·256 = 262144, which is a full
            // move, and the weight falls as i grows: i=16 gives 1024·192 = 196608.
            this.radPower[i] = 1024 * (((radius2 * radius2) - (i * i)) * 256 / (radius2 * radius2));
        }
        // Byte step between sampled pixels. Small inputs use one pixel (3). Otherwise the step is
        // 3 × 499, 491 or 487, taking the first of these that does not divide the length, with 3 ×
        // 503 as the fallback.
        if (lengthCount < 1509) {
            i = 3;
        } else if (lengthCount % 499 != 0) {
            i = 1497;
        } else if (lengthCount % 491 != 0) {
            i = 1473;
        } else if (lengthCount % 487 != 0) {
            i = 1461;
        } else {
            i = 1509;
        }
        int rad = radius2;
        int alpha = 1024;
        int j = 0;
        int pix = 0;
        radius2 = 2048;
        while (pix < pixelBound) {
            int c0 = (bytePixels[j + 0] & 255) << 4;
            int c1 = (bytePixels[j + 1] & 255) << 4;
            int c2 = (bytePixels[j + 2] & 255) << 4;
            b = contest(c0, c1, c2);
            alterSingle(alpha, b, c0, c1, c2);
            if (rad != 0) {
                alterNeighbours(rad, b, c0, c1, c2);
            }
            j += i;
            if (j >= lengthCount) {
                j -= this.length;
            }
            pix++;
            // Fewer than 100 sampled pixels gives delta 0. Forcing it to 1 avoids a modulo by zero
            // and decays after every pixel.
            if (delta == 0) {
                delta = 1;
            }
            if (pix % delta == 0) {
                // Example first decay at divisor 30: alpha becomes 1024 − 34 = 990, radius2
                // becomes 2048 − 68 = 1980, and radius becomes 1980 >> 6 = 30.
                alpha -= alpha / this.decayDivisor;
                radius2 -= radius2 / 30;
                radius = radius2 >> 6;
                if (radius <= 1) {
                    radius = 0;
                }
                int n = 0;
                while (n < radius) {
                    this.radPower[n] = ((radius * radius) - (n * n)) * 256 / (radius * radius) * alpha;
                    n++;
                }
                rad = radius;
            }
        }
    }

    /**
     * Returns the tag of the row with the smallest sum of absolute component differences. Starting
     * at netIndex[g], it walks up and down the sorted rows at the same time. Each direction stops
     * once the second-component gap alone reaches the best distance, since rows are sorted on that
     * component and none further on can be closer.
     */
    public int findClosest(int r, int g, int b) {
        int[] p;
        int dist;
        int netIndexG = this.netIndex[g];
        int j = netIndexG - 1;
        int bestIndex = -1;
        // 1000 is above the largest possible distance, 3 × 255 = 765, so the first row checked
        // always becomes the best.
        int bestDistance = 1000;
        while (true) {
            if (netIndexG >= 256 && j < 0) {
                return bestIndex;
            }
            if (netIndexG < 256) {
                p = this.network[netIndexG];
                int gDist = p[1] - g;
                if (gDist >= bestDistance) {
                    netIndexG = 256;
                } else {
                    netIndexG++;
                    if (gDist < 0) {
                        gDist = -gDist;
                    }
                    dist = p[0] - r;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int dist2 = gDist + dist;
                    if (dist2 < bestDistance) {
                        dist = p[2] - b;
                        if (dist < 0) {
                            dist = -dist;
                        }
                        dist2 += dist;
                        if (dist2 < bestDistance) {
                            bestDistance = dist2;
                            bestIndex = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                p = this.network[j];
                int gDist = g - p[1];
                if (gDist >= bestDistance) {
                    j = -1;
                } else {
                    j--;
                    if (gDist < 0) {
                        gDist = -gDist;
                    }
                    dist = p[0] - r;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int dist2 = gDist + dist;
                    if (dist2 < bestDistance) {
                        dist = p[2] - b;
                        if (dist < 0) {
                            dist = -dist;
                        }
                        dist2 += dist;
                        if (dist2 < bestDistance) {
                            bestDistance = dist2;
                            bestIndex = p[3];
                        }
                    }
                }
            }
        }
    }

    public byte[] process() {
        learn();
        unbiasNetwork();
        buildNetIndex();
        return getColormap();
    }

    public void unbiasNetwork() {
        for (int i = 0; i < 256; i++) {
            this.network[i][0] = this.network[i][0] >> 4;
            this.network[i][1] = this.network[i][1] >> 4;
            this.network[i][2] = this.network[i][2] >> 4;
            this.network[i][3] = i;
        }
    }

    /**
     * Rows i±1, i±2, … up to rad−1 away move toward the colour by radPower[distance]/262144, so
     * nearer rows move more. lo and hi keep the indices within 0–255.
     */
    protected void alterNeighbours(int rad, int i, int b, int g, int r) {
        int lo = i - rad;
        if (lo < -1) {
            lo = -1;
        }
        int hi = i + rad;
        if (hi > 256) {
            hi = 256;
        }
        int k = i + 1;
        int m = i - 1;
        int j = 1;
        while (k < hi || m > lo) {
            int a = this.radPower[j];
            j++;
            if (k < hi) {
                int[] p = this.network[k];
                k++;
                int value;
                try {
                    p[0] = p[0] - (((p[0] - b) * a) / 262144);
                    value = p[1] - (((p[1] - g) * a) / 262144);
                    p[1] = value;
                    value = p[2] - (((p[2] - r) * a) / 262144);
                    p[2] = value;
                } catch (Exception e) {
                }
            }
            if (m > lo) {
                int[] p = this.network[m];
                m--;
                int value;
                try {
                    p[0] = p[0] - (((p[0] - b) * a) / 262144);
                    value = p[1] - (((p[1] - g) * a) / 262144);
                    p[1] = value;
                    value = p[2] - ((a * (p[2] - r)) / 262144);
                    p[2] = value;
                } catch (Exception e) {
                }
            }
        }
    }

    protected void alterSingle(int alpha, int i, int b, int g, int r) {
        // Moves row i toward the colour by alpha/1024. For example, component 160 with target 480
        // and alpha 512 gives 160 − (−320·512/1024) = 320.
        this.network[i][0] = this.network[i][0] - (((this.network[i][0] - b) * alpha) / 1024);
        this.network[i][1] = this.network[i][1] - (((this.network[i][1] - g) * alpha) / 1024);
        this.network[i][2] = this.network[i][2] - ((alpha * (this.network[i][2] - r)) / 1024);
    }

    /**
     * Scans every row once. It returns the row with the lowest distance minus frequency >> 12,
     * which can differ from the plain closest row. That closest row then loses 65536 of frequency,
     * which is 16 distance units, so it wins less easily next time.
     */
    protected int contest(int b, int g, int r) {
        int n;
        int dist;
        int bestDist = Integer.MAX_VALUE;
        int bestPos = -1;
        int temp;
        int bestBiasPos = -1;
        int bestbiasdist = Integer.MAX_VALUE;
        for (n = 0; n < 256; n++) {
            temp = this.network[n][0] - b;
            if (temp < 0) {
                temp = -temp;
            }
            dist = temp;
            temp = this.network[n][1] - g;
            if (temp < 0) {
                temp = -temp;
            }
            dist += temp;
            temp = this.network[n][2] - r;
            if (temp < 0) {
                temp = -temp;
            }
            dist += temp;
            if (dist < bestDist) {
                bestDist = dist;
                bestPos = n;
            }
            temp = dist - (this.frequency[n] >> 12);
            if (temp < bestbiasdist) {
                bestbiasdist = temp;
                bestBiasPos = n;
            }
            // While bias is under 1024 this share is 0, so nothing moves until a row has won often
            // enough. Starting from 256, twelve plain wins bring bias to 1024.
            temp = this.bias[n] >> 10;
            this.bias[n] = this.bias[n] - temp;
            this.frequency[n] = this.frequency[n] + (temp << 10);
        }
        int[] values = this.bias;
        values[bestPos] = values[bestPos] + 64;
        values = this.frequency;
        values[bestPos] = values[bestPos] - 65536;
        return bestBiasPos;
    }
}
