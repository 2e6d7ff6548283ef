package com.drataza.tts;

import com.drataza.util.DratazaResource;

/**
 * La fabrique pour creer un objet Synthesizer.
 *
 */

public class SynthesizerFactory 
{
    /**
     * 
     * La fabrique pour creer un objet Synthesizer qui permet d'acceder aux methodes de synthese vocale.
     *
     * @param name Le nom du Synthesizer a creer.
     * @param ttsId Le type d'enceinte parlante : "acapela", "sapi5", "mac" ... 
     * @param voiceId Le nom de la voix dans le cas d'Acapela, le nom de la voix par defaut : "jay", "heather"...
     * @param resource La ressource a transmettre.
     * @param observer
     * @return La nouvelle enceinte parlante.
     * 
     */
    
    public Synthesizer create(String name, String ttsId, String voiceId, DratazaResource resource, SynthesizerObserver observer) 
    {
        // Returns null both for an unknown ttsId and when the chosen synthesizer reports
        // unavailable, so callers must check for null.
        Synthesizer synthe = null;
        try {
            if("nuance".equals(ttsId)) {
                synthe = new SynthesizerNuance(resource, name, voiceId, observer);
            }
            else if("acapela".equals(ttsId)) {
                synthe = new SynthesizerAcapela(resource, name, voiceId, observer);
            }
            else if("voxygen".equals(ttsId)) {
                synthe = new SynthesizerVoxygen(resource, name, voiceId, observer);
            }
            else if("sapi5".equals(ttsId)) {
                synthe = new SynthesizerSapi5(resource, name, voiceId, observer);
            }
            else if("mac".equals(ttsId)) {
                synthe = new SynthesizerMAC(resource, name, voiceId, observer);
            }
            else if("text".equals(ttsId)) {
                synthe = new SynthesizerDefault(resource, name, observer);
            }
            else if("none".equals(ttsId)) {
                // This branch ignores voiceId.
                synthe = new SynthesizerNone(resource, name, observer);
            }
            else {
                throw new DratazaTTSUnavailableException(name + " - " + ttsId + " - " + voiceId);
            }
            return synthe;
        }
        catch (DratazaTTSUnavailableException e) {
            return null;
        }
    }
}
