/**
 * Holds one item of settings, fixed by its constructor: a message, two category numbers, a trial
 * total, a required count of correct trials and an SD factor.
 */
class ScptItm   {

   String message;
   int categoryA;
   int categoryB;
   int nTotalTrials;
   int nCorrectTrialsRequired;
   float SDfactor;

   ScptItm(String m, int catA, int catB, int ntot, int ncor, float sd)
      {
      message = m;
      categoryA = catA;
      categoryB = catB;
      nTotalTrials = ntot;
      nCorrectTrialsRequired = ncor;
      SDfactor = sd;
      }
   }
