// Stand-in for the resolution selector that an ImageAnalysis is built with.
package w1

class c_2
