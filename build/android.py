#!/usr/bin/env python3
"""Unpacks each AAR in target/aar-files (its classes into target/classes), gathers the
ids, strings and styles of their values files into target/aar-res (the kinds of library
resource the code reaches that Debian's aapt can link; Compose's dialogs need their styles),
then makes R for the app and every AAR package and target/resources.ap_ with aapt.
Argument: framework-res.apk."""
import glob, os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

os.makedirs('target/classes', exist_ok=True)
os.makedirs('target/generated-sources/r', exist_ok=True)
os.makedirs('target/aar-res/values', exist_ok=True)
packages, ids, strings, styles = [], set(), {}, {}
for aar in sorted(glob.glob('target/aar-files/*.aar')):
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        packages.append(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))
        if 'classes.jar' in names:
            jar = 'target/aar/' + os.path.basename(aar) + '.jar'
            if not os.path.exists(jar):
                os.makedirs('target/aar', exist_ok=True)
                open(jar, 'wb').write(z.read('classes.jar'))
                with zipfile.ZipFile(jar) as classes:
                    classes.extractall('target/classes', [n for n in classes.namelist()
                                                          if not n.startswith('META-INF/versions/')])
        for name in names:
            if re.fullmatch(r'res/values/[^/]+\.xml', name):
                for item in ET.fromstring(z.read(name)):
                    if item.tag == 'id' or (item.tag == 'item' and item.get('type') == 'id'):
                        ids.add(item.get('name'))
                    elif item.tag == 'string':
                        strings[item.get('name')] = ''.join(item.itertext())
                    elif item.tag == 'style':
                        styles[item.get('name')] = ET.tostring(item, encoding='unicode')
with open('target/aar-res/values/values.xml', 'w') as out:
    out.write('<resources>\n')
    out.writelines('<item type="id" name="%s"/>\n' % n for n in sorted(ids))
    out.writelines('<string name="%s">"%s"</string>\n' % (n, v.replace('"', '\\"')) for n, v in sorted(strings.items()))
    out.writelines(v.strip() + '\n' for n, v in sorted(styles.items()))
    out.write('</resources>\n')
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
                '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res', '-S', 'target/aar-res',
                '-I', sys.argv[1], '-J', 'target/generated-sources/r', '-F', 'target/resources.ap_',
                '--extra-packages', ':'.join(packages)], check=True)
